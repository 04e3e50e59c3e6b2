/*
 * Checks the phone services that JS2JAVABridge and PermissionManager offer apart from the robot:
 * permissions and their requests, network, location, microphone, light sensor, app name and the
 * photo album. Robolectric shadows supply each service's state, and permissions are granted
 * through the application's shadow. Results come back either as return values or as scripts read
 * with js(). A permission request is answered by handing back the intent that the system would
 * return.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zennemex.component.bridge.JS2JAVABridge;

import org.cocos2dx.cpp.PermissionManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * JS2JAVABridge's and PermissionManager's jobs on the phone itself.
 */
public class PhoneServicesTest extends PhoneTestBase {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Grants through the application's shadow, so every later permission check sees the grant.
     */
    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /**
     * The permissions named by the activity's most recent request.
     */
    private String[] lastAsked() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionTypesTellWhatIsGranted() {
        // Types 1, 3 and 4 map to fine location, camera and audio. Type 2 needs no permission, so
        // it is true from the start and its null entry is never granted.
        String[] permissions = {FINE, null, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        for (int type = 1; type <= 4; type += 1) {
            if (type != 2) {
                assertFalse(PermissionManager.isPermissionByType(type));
                grant(permissions[type - 1]);
            }
            assertTrue(PermissionManager.isPermissionByType(type));
        }
        // Type 2 follows the adapter: off reads false, and after BluetoothDisEnable it reads true
        // again.
        shadowOf(adapter).setEnabled(false);
        assertFalse(PermissionManager.isPermissionByType(2));
        PermissionManager.BluetoothDisEnable();
        assertTrue(PermissionManager.isPermissionByType(2));
    }

    @Test
    public void openPermissionByTypeAsksForItOrOpensTheBluetoothSettings() {
        // Types 1, 3 and 4 each ask for exactly one permission, while type 2 opens the Bluetooth
        // settings instead.
        PermissionManager.openPermissionByType(1);
        assertEquals(List.of(FINE), Arrays.asList(lastAsked()));
        PermissionManager.openPermissionByType(3);
        assertEquals(List.of(Manifest.permission.CAMERA), Arrays.asList(lastAsked()));
        PermissionManager.openPermissionByType(4);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), Arrays.asList(lastAsked()));
        PermissionManager.openPermissionByType(2);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The user answers the permission request as the system hands it back.
     */
    private void answer(int result) {
        // Takes the request the activity started and reads the permission names from its intent.
        // It then hands back one result for each name, all set to the given value.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void aRefusalReachesJsAndOneWithin200msOpensTheAppSettings() throws Exception {
        // The script passes the refused permission's name back to JS.
        String returned = "window.BridgeToJs.permissionReturn(\"" + FINE + "\");";
        PermissionManager.openPermissionByType(1);
        // Answered at once, the refusal also opens the app's details settings for this package.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(returned), js());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        // Clears the started activities, so the next part sees only its own.
        shadowOf(activity).clearNextStartedActivities();

        PermissionManager.openPermissionByType(1);
        // Waiting 250 ms puts the answer past the 200 ms window.
        Thread.sleep(250);
        answer(PackageManager.PERMISSION_DENIED);
        // The script still comes, but the only activity started is the permission request itself;
        // no settings screen follows.
        assertEquals(List.of(returned), js());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void audioCountsAsRefusedOnlyOnceAsked() {
        // Audio counts as refused only once a type 4 request has been made, even if it was never
        // answered.
        assertFalse(PermissionManager.isRefuseAudio());
        PermissionManager.openPermissionByType(4);
        assertTrue(PermissionManager.isRefuseAudio());
    }

    @Test
    public void checkOpAnswersTheAppOpsMode() {
        // With no mode set up, the test expects the camera op to read as allowed.
        assertEquals(AppOpsManager.MODE_ALLOWED, PermissionManager.checkOp(activity, 26, AppOpsManager.OPSTR_CAMERA));
    }

    @Test
    public void theBridgeChecksPermissionsAndOpensTheAppsPermissionScreen() {
        // checkSelfPermission gives 1 when granted and 0 when not. checkPermission 1 and 2 turn
        // true once camera, fine location and audio are granted, but 3 stays false.
        assertEquals(0, JS2JAVABridge.checkSelfPermission(Manifest.permission.CAMERA));
        assertFalse(JS2JAVABridge.checkPermission(1));
        assertFalse(JS2JAVABridge.checkPermission(2));
        grant(Manifest.permission.CAMERA, FINE, Manifest.permission.RECORD_AUDIO);
        assertEquals(1, JS2JAVABridge.checkSelfPermission(Manifest.permission.CAMERA));
        assertTrue(JS2JAVABridge.checkPermission(1));
        assertTrue(JS2JAVABridge.checkPermission(2));
        assertFalse(JS2JAVABridge.checkPermission(3));

        // Both calls open the app's details settings, one activity each.
        JS2JAVABridge.openPermissionLayer();
        JS2JAVABridge.enablePermisson(1);
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        }
    }

    @Test
    public void networkStateIsWifiMobileOrNone() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi gives 2, a mobile EDGE network gives 1 and no active network gives 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, JS2JAVABridge.NetWorkState());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, JS2JAVABridge.NetWorkState());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, JS2JAVABridge.NetWorkState());
    }

    @Test
    public void theLastKnownPositionComesBack() {
        // Fine location is granted first; the coordinates come back as plain decimal text, 116.5
        // and 39.25.
        grant(FINE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.5);
        location.setLatitude(39.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals("116.5", JS2JAVABridge.gpslongitude());
        assertEquals("39.25", JS2JAVABridge.gpslatitude());
    }

    @Test
    public void aSoundIntoTheMicrophoneRaisesItsLevel() {
        grant(Manifest.permission.RECORD_AUDIO);
        // A one-element array lets the anonymous source see the amplitude that the test changes
        // later.
        final short[] amplitude = {0};
        // Every read fills the requested range with the current amplitude and reports the whole
        // size as read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, amplitude[0]);
                return sizeInShorts;
            }
        });
        // The first reading is taken over silence.
        float silence = Float.parseFloat(JS2JAVABridge.soundSend());
        amplitude[0] = 1000;
        // Amplitude 1000 must read 60 within 0.1; 60 equals 20·log10(1000).
        assertEquals(60f, Float.parseFloat(JS2JAVABridge.soundSend()), 0.1f);
        assertTrue(silence < 60f);
        // Stops the sampling once both readings are in.
        JS2JAVABridge.stopSoundSend();
    }

    @Test
    public void lightValueIsTheLatestReading() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor added to the shadow manager, so the bridge has one to read.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(manager).addSensor(light);
        // Before any event the value reads "0"; a reading of 120f then shows as "120", with no
        // decimal part.
        assertEquals("0", JS2JAVABridge.lightValue());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{120f}).build());
        assertEquals("120", JS2JAVABridge.lightValue());
    }

    @Test
    public void theAppTellsItsNameAndNoNotch() {
        // The name matches the app info, and the notch width reads 0.
        assertEquals("BlockProgramming", JS2JAVABridge.getAppName());
        assertEquals(0, JS2JAVABridge.getLiuHaiWidth());
    }

    @Test
    public void aPictureGoesIntoTheAlbum() throws Exception {
        File picture = folder.newFile("robot.png");
        // A real 4×4 PNG, so its bytes can be compared after the copy.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // the first row that Robolectric's resolver inserts without a provider
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        // The save answers "1" and copies the file byte for byte into the album stream. It also
        // inserts one row with the file's name and image/png as MIME type.
        JS2JAVABridge.savePicToAlbum(picture.getPath());
        assertEquals(List.of("window.BridgeToJs.savePicToAlbumC(\"1\");"), js());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), album.toByteArray());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("robot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }
}

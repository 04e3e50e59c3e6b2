/*
 * Drives the phone's type 1 Bluetooth link through JS2JAVABridge's static calls and checks both
 * the codes they return and the scripts that js() hands back afterwards. Robolectric shadows
 * switch the adapter, permissions and location providers, and robot.advertise() plays the device's
 * advertisements during a scan. Each scan, connect or send is followed by js(), so each assertion
 * sees the scripts of that step alone.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.zennemex.component.bridge.JS2JAVABridge;

import org.cocos2dx.cpp.BluetoothUtils;
import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import standin.Robot;

/**
 * The robot over one link (connect type 1): state, scan, connect, send and receive.
 */
public class BluetoothLinkTest extends PhoneTestBase {

    @Test
    public void powerStateTellsOnOffAndAMissingPermission() {
        // Power codes: 5 with the adapter on and 4 once it is off. The code becomes 3 when the
        // BLUETOOTH permission is denied, with the adapter still off, so the permission check wins
        // over the power state. Code 2 means no Bluetooth at all.
        assertEquals(5, JS2JAVABridge.bluetoothPowerOn());
        shadowOf(adapter).setEnabled(false);
        assertEquals(4, JS2JAVABridge.bluetoothPowerOn());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH);
        assertEquals(3, JS2JAVABridge.bluetoothPowerOn());
    }

    @Test
    public void openBlueAsksTheSystemToSwitchOnOnlyWhenOff() {
        // With the adapter already on, openBlue must start no activity.
        JS2JAVABridge.openBlue();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(adapter).setEnabled(false);
        JS2JAVABridge.openBlue();
        // Once Bluetooth is off, openBlue asks for ACTION_REQUEST_ENABLE for a result, under
        // BluetoothUtils' own request code so the answer can be told apart.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(BluetoothUtils.BLUE_UTILS_OPEN_BLUETOOTH, request.requestCode);
    }

    @Test
    public void aGrantedLocationRequestMakesTheCheckTrue() {
        assertFalse(JS2JAVABridge.checkLocationPermission());
        // All the permissions the request named are granted together, so the test holds however
        // many the bridge asks for.
        JS2JAVABridge.requestLocationPermission();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        assertTrue(JS2JAVABridge.checkLocationPermission());
    }

    @Test
    public void gpsIsOpenWithEitherProviderAndOpenGpsShowsItsSettings() {
        ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, GPSisOPen reads closed; turning on only the network provider is
        // enough for it to report true.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(JS2JAVABridge.GPSisOPen());
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(JS2JAVABridge.GPSisOPen());

        // openGPS starts the location source settings for a result, under the GPS request code.
        JS2JAVABridge.openGPS();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(BluetoothUtils.BLUE_UTILS_REQUEST_CODE_GPS, request.requestCode);
    }

    @Test
    public void aScanReportsEachDeviceOnceWithItsDistanceAndEndsAfter30Seconds() throws Exception {
        // The expected script is built before scanning: name, address and distance joined by "&".
        String found = blue("addDevice", Robot.NAME + "&" + Robot.ADDRESS + "&0.01");
        JS2JAVABridge.scan();
        // Two advertisements from the same device in one scan give a single addDevice script.
        robot.advertise();
        robot.advertise();
        assertEquals(List.of(found), js());

        JS2JAVABridge.stopScan();
        // Twenty seconds pass after stopScan, which leaves the first scan's 30-second stop 10
        // seconds away when the second scan starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The known device is renamed to a name with quotes. The next scan must report it again
        // and put a backslash before each quote in the script.
        shadowOf(adapter.getRemoteDevice(Robot.ADDRESS)).setName("Robot \"2\"");
        JS2JAVABridge.scan();
        robot.advertise();
        assertEquals(List.of(blue("addDevice", "Robot \\\"2\\\"&" + Robot.ADDRESS + "&0.01")), js());

        // the first scan's stop is gone: this one runs its own 30 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Fifteen seconds in, the clock stands 35 seconds after the first scan began, past its 30,
        // yet the scan is still registered.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // At 30 seconds into the second scan, its own timeout has removed the scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectSendReceiveAndDisconnect() throws Exception {
        // The test asks only that both scripts be among those the connect produced.
        JS2JAVABridge.connect(Robot.ADDRESS, 1);
        List<String> connected = js();
        assertTrue(connected.contains(blue("connectSuccess", "1")));
        assertTrue(connected.contains(blue("findCharacteristicSuccess")));
        assertTrue(BluetoothUtils.getInstance().isConnected());

        // Bytes travel as comma-separated decimals, and the same list comes back in byteReceived
        // tagged with link 1. The value 170 shows that values above 127 stay unsigned.
        JS2JAVABridge.sendBytes("87,1,2,170");
        assertEquals(List.of(blue("byteReceived", "87,1,2,170", "1")), js());
        // Bytes from sendBytesNoResult come back through byteReceived in the same way.
        JS2JAVABridge.sendBytesNoResult("200,3");
        assertEquals(List.of(blue("byteReceived", "200,3", "1")), js());

        // Disconnecting link 1 gives one deviceDisConnect script and clears isConnected.
        JS2JAVABridge.disConnect(1);
        assertEquals(List.of(blue("deviceDisConnect", "1")), js());
        assertFalse(BluetoothUtils.getInstance().isConnected());
    }

    @Test
    public void onAPhoneWithoutBluetoothConnectDoesNothing() throws Exception {
        // The unsupported flag is set before a fresh activity is built, so the app starts with no
        // adapter and reports code 2.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(2, JS2JAVABridge.bluetoothPowerOn());
        // Connecting then produces no script at all, not even a failure.
        JS2JAVABridge.connect(Robot.ADDRESS, 1);
        assertEquals(List.of(), js());
    }

    @Test
    public void numbersReachJsInAsciiDigitsWhateverThePhonesLanguage() throws Exception {
        // The phone's locale is saved so that the finally block can restore it for later tests.
        Locale phones = Locale.getDefault();
        // ar-EG formats numbers with Arabic-Indic digits, so a number formatted in the default
        // locale would not match the ASCII "0.01" and "1" expected below.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            JS2JAVABridge.scan();
            robot.advertise();
            JS2JAVABridge.connect(Robot.ADDRESS, 1);
            List<String> scripts = js();
            assertTrue(scripts.contains(blue("addDevice", Robot.NAME + "&" + Robot.ADDRESS + "&0.01")));
            assertTrue(scripts.contains(blue("connectSuccess", "1")));
        } finally {
            Locale.setDefault(phones);
        }
    }

    @Test
    public void aLinkWithoutANameIsNeverReady() throws Exception {
        // With the device's name set to null, connecting gives no script, not even connectSuccess.
        shadowOf(adapter.getRemoteDevice(Robot.ADDRESS)).setName(null);
        JS2JAVABridge.connect(Robot.ADDRESS, 1);
        assertEquals(List.of(), js());
    }
}

/*
 * Gives JS sensor readings as strings through static methods that share static state. Location
 * uses the last known fix and needs fine location permission. Audio and light start their sensors
 * on the first read and keep them running, so each later call reads the newest data. The audio
 * recorder runs until stopAudioRecord is called, while the light listener stays registered.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zennemex.component.utils.PermissionUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Locale;

/**
 * The phone's sensors as JS reads them: position, microphone level and light.
 */
public class SDKCommonUtils {

    /**
     * 8000 samples a second; the buffer holds at least a tenth of that, which is 800 samples.
     */
    private static final int SAMPLE_RATE = 8000;
    private static AudioRecord audioRecord;
    private static short[] audioBuffer;
    private static SensorEventListener lightListener;
    /**
     * This stays 0 until the first sensor event arrives, so the first read returns 0.
     */
    private static float lightValue = 0;

    private static Context getContext() {
        return Cocos2dxActivity.getContext();
    }

    /**
     * The last position the phone knows, from GPS or else the network; null when it knows none.
     */
    private static Location getLastLocation() {
        // Without fine location permission this returns null, and the getters turn that into "0".
        if (!isLocationEnable()) {
            return null;
        }
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // The GPS fix takes priority, and the network fix is used only when GPS has none.
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public static String getLongitudeValue() {
        Location location = getLastLocation();
        // When there is no position, the result is the text "0".
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }

    public static String getLatitudeValue() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    /**
     * The microphone's current level in dB (0 for silence). The first call starts recording;
     * stopAudioRecord ends it.
     */
    public static String getAudioSensorValue() {
        if (audioRecord == null) {
            if (!isAudioEnable()) {
                return "0";
            }
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioBuffer = new short[Math.max(size, SAMPLE_RATE / 10)];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBuffer.length * 2);
            audioRecord.startRecording();
        }
        // This read waits until the samples arrive, so one call can take up to length/8000
        // seconds, which is 0.1 s for 800 samples. A negative return is an error code, which skips
        // the loop and gives level 0.
        int read = audioRecord.read(audioBuffer, 0, audioBuffer.length);
        double sum = 0;
        for (int i = 0; i < read; i++) {
            // Each square fits in an int (at most 32768²), and the sum is a double, so adding many
            // squares cannot overflow.
            sum += audioBuffer[i] * audioBuffer[i];
        }
        // This is mean power in dB of raw sample units: samples all at 100 give 10*log10(10000) =
        // 40.0, and silence or a failed read gives 0.
        double level = read > 0 && sum > 0 ? 10 * Math.log10(sum / read) : 0;
        return String.format(Locale.US, "%.1f", level);
    }

    public static void stopAudioRecord() {
        // If recording never started, this does nothing. The next getAudioSensorValue after a stop
        // builds a new recorder.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * The latest light sensor reading in lux; the first call starts listening.
     */
    public static String getLightSensorValue() {
        if (lightListener == null) {
            SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            lightListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // For the light sensor, values[0] is the illuminance in lux.
                    lightValue = event.values[0];
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // On a phone without a light sensor, getDefaultSensor returns null and registration
            // fails. The listener is still kept, so registration is not retried and the reading
            // stays 0.
            manager.registerListener(lightListener, manager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The reading is rounded to whole lux, so 12.6 becomes "13".
        return String.valueOf(Math.round(lightValue));
    }

    public static boolean isLocationEnable() {
        return PermissionUtils.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isAudioEnable() {
        return PermissionUtils.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
    }
}

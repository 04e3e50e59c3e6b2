/*
 * Checks and requests runtime permissions for one Activity held in static state, using small
 * integer codes: 1 fine location, 2 whether Bluetooth is enabled through BlueMeshManager, 3 camera
 * and 4 audio recording. initContext must run first, and the result listener must be registered
 * before any refusal arrives. openPermissionByType stamps the time of each request and, for codes
 * 1, 3 and 4, issues the system request under one shared request code; onRequestPermissionsResult
 * reports each refusal and, when the answer came back almost at once, opens the app's settings
 * page. checkOp reads an app-op mode through AppOpsManager.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.mesh.BlueMeshManager;

/**
 *
 *
 * android定位权限
 */


public class PermissionManager {
    /**
     * Must be an Activity, since the request and settings methods cast it.
     */
    private static Context mContext;
    /**
     * Shared by every runtime request, camera and audio included; onRequestPermissionsResult
     * matches it as the literal 1, so a different value here skips the settings fallback.
     */
    public static int REQUEST_PERMISSION_ACCESS_LOCATION = 1;
    private static permissionResultListener mPermissionResultListener;

    private static boolean isRequestLocation = false;
    /**
     * Set once an audio request has been issued; isRefuseAudio answers true only after that.
     */
    private static boolean isRequestAudio = false;
    /**
     * Time of the latest openPermissionByType call in milliseconds, compared with the arrival of
     * the result.
     */
    private static long openPermissionTime;

    public static void initContext(Context context) {
        mContext = context;
    }

    public static void permissionResultListener(permissionResultListener listener) {
        PermissionManager.mPermissionResultListener = listener;
    }

    /**
     * Returns whether the item for the given code is available; any code other than 1 to 4 gives
     * true. Code 2 tests whether Bluetooth is turned on, not a permission.
     */
    public static boolean isPermissionByType(int permissionType) {
        switch (permissionType) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkPermission = ContextCompat
                            .checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }

            case 2:
                return BlueMeshManager.getInstance().isBluetoothEnable();

            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkPermission = ContextCompat
                            .checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkPermission = ContextCompat
                            .checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
        }

        return true;
    }

    /**
     * Code 2 always opens the Bluetooth settings screen; codes 1, 3 and 4 request only when not
     * yet granted, so an already granted permission leads to no result callback.
     */
    public static void openPermissionByType(int permissionType) {
        Log.i("PermissionManager", "openPermissionByType");
        openPermissionTime = System.currentTimeMillis();
        switch (permissionType) {
            case 1:
                if (!isPermissionByType(1)) {
                    ActivityCompat.requestPermissions(((Activity) mContext),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ACCESS_LOCATION); //自定义的code
                }
                break;
            case 2:
                Intent enableBtIntent = new Intent(
                        android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                mContext.startActivity(enableBtIntent);
                break;
            case 3:
                if (!isPermissionByType(3)) {
                    ActivityCompat.requestPermissions(((Activity) mContext),
                            new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_ACCESS_LOCATION); //自定义的code
                }
                break;
            case 4:
                if (!isPermissionByType(4)) {
                    isRequestAudio = true;
                    ActivityCompat.requestPermissions(((Activity) mContext),
                            new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_ACCESS_LOCATION); //自定义的code
                }
                break;
        }
    }

    public static void BluetoothDisEnable() {
        BlueMeshManager.getInstance().BluetoothDisEnable();
    }


    /**
     * GINGERBREAD and later open the app details screen by package URI; FROYO and older use the
     * legacy settings activity with the package as an extra. The two ranges together cover every
     * version.
     */
    public static void goToAppSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = ((Activity) mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    /**
     * Each refused entry is passed to the listener. The time test then tells a dialog the user
     * answered from one the system answered at once: requested at 1000 ms, a result at 1150 ms is
     * 150 ≤ 200 and falls through to open settings, while one at 1500 ms returns. The test looks
     * only at elapsed time, not at the grant results.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                mPermissionResultListener.permissionRefuseResult(permissions[i]);
            }
        }
        // 请求后立即返回结果，视为已被永久拒绝，跳转到应用设置
        if (System.currentTimeMillis() - openPermissionTime > 200) {
            return;
        }

        switch (requestCode) {
            case 1:
                PermissionManager.goToAppSetting();
                break;

        }
    }

    public static void onRequestPermissionsType(int requestCode) {
    }

    /**
     * After an audio request on Android 6.0 and later, returns the inverse of
     * shouldShowRequestPermissionRationale; older versions then give true. Before any audio
     * request it gives false.
     */
    public static boolean isRefuseAudio() {
        if (isRequestAudio) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return !ActivityCompat.shouldShowRequestPermissionRationale(((Activity) mContext), Manifest.permission.RECORD_AUDIO);
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isRefuseLocation() {
        return false;
    }

    /**
     * Returns the app-op mode for op and this package, or -1 below KitKat or when no result is
     * obtained. The int-based checkOp is reached by reflection; when that throws, Android 6.0 and
     * later fall back to AppOpsManagerCompat.noteOp with the op name ops.
     */
    public static int checkOp(Context context, int op, String ops) {
        final int version = android.os.Build.VERSION.SDK_INT;
        int flag = -1;
        if (version >= Build.VERSION_CODES.KITKAT) {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> appOpsClass = appOpsManager.getClass();
            try {
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = Integer.TYPE;
                parameterTypes[2] = String.class;
                Method method = appOpsClass.getDeclaredMethod("checkOp", parameterTypes);
                if (method != null) {
                    Object[] arguments = new Object[3];
                    arguments[0] = op;
                    arguments[1] = Binder.getCallingUid();
                    arguments[2] = context.getPackageName();
                    flag = (Integer) method.invoke(appOpsManager, arguments);
                }
                // A successful reflective call returns here, so noteOp runs only after an
                // exception.
                return flag;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (version >= Build.VERSION_CODES.M) {
                flag = AppOpsManagerCompat.noteOp(context, ops, context.getApplicationInfo().uid, context.getPackageName());
            }
            return flag;
        }
        return -1;
    }
}

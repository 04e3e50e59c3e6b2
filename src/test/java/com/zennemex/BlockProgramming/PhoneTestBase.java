package com.zennemex.BlockProgramming;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import org.cocos2dx.cpp.BluetoothUtils;
import org.cocos2dx.cpp.PermissionManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.QQLoginUtils;
import org.cocos2dx.javascript.utils.SDKCommonUtils;
import org.cocos2dx.mesh.AiqiMeshCharacteristicMgr;
import org.cocos2dx.mesh.BlueMeshManager;
import org.cocos2dx.mesh.MeshManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Robot;
import standin.Start;

/**
 * The app as the phone starts it, with the robot near: what reaches JS is read from evalString's
 * output. Robolectric keeps static fields from one test to the next, so the app's singletons are
 * made anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {
    protected AppActivity activity;
    protected BluetoothAdapter adapter;
    protected Robot robot;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream stdout;

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, value);
        }
    }

    @Before
    public void startApp() throws Exception {
        reset(BluetoothUtils.class, "bleutils", null);
        reset(BlueMeshManager.class, "_aiqiMeshManager", null);
        reset(BlueMeshManager.class, "mSearchDevices", null);
        reset(MeshManager.class, "isMeshInitDone", false);
        reset(Class.forName("com.airoha.libnativemesh.AirohaMesh"), "sInstance", null);
        reset(SDKCommonUtils.class, "audioRecord", null);
        reset(SDKCommonUtils.class, "lightListener", null);
        reset(QQLoginUtils.class, "instance", null);
        reset(PermissionManager.class, "isRequestAudio", false);
        Tencent.setLoginAnswer(null);
        UserInfo.setUserInfoAnswer(null);
        XiaomiOAuthorize.setAnswer(null);

        stdout = System.out;
        System.setOut(new PrintStream(output, true));
        Start.install(RuntimeEnvironment.getApplication());
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        robot = new Robot(activity);
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    /**
     * Runs the main looper, and waits for the threads on which AiqiMeshCharacteristicMgr looks for
     * its characteristics, until neither has anything left to do.
     */
    protected static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getEnclosingClass() == AiqiMeshCharacteristicMgr.class) {
                    thread.join();
                    busy = true;
                }
            }
            // after the join: what a thread posted before it ended is queued by now
            busy |= !looper.isIdle();
            if (!busy) {
                return;
            }
            looper.idle();
        }
    }

    /**
     * The scripts that have reached JS so far, after settling; each is taken once.
     */
    protected List<String> js() throws InterruptedException {
        settle();
        List<String> scripts = new ArrayList<>();
        for (String line : output.toString().split("\n")) {
            if (line.startsWith("JS <- ")) {
                scripts.add(line.substring(6));
            }
        }
        output.reset();
        return scripts;
    }

    /**
     * The script for one BRIDGE_BLUE_TOORH_DATA event with its arguments, as JAVA2JSBridge sends it.
     */
    protected static String blue(String... parts) {
        return "window.BridgeOC(\"BRIDGE_BLUE_TOORH_DATA\",\"" + String.join("\",\"", parts) + "\");";
    }
}

/*
 * The start: stands in for the Cocos2d-x engine that would host the app, with Robolectric as the
 * phone and Robot as the device. It starts AppActivity, then reads lines from standard input, each
 * one call that JS makes through the engine's reflection: a class (its simple name will do for
 * the bridge classes), a static method, and its arguments. It prints what the call returns, lets
 * the phone run until it is quiet (its clock follows the real one), and prints what reached JS.
 * The phone's user allows each permission or Bluetooth request, as someone tapping "Allow" would.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

public class Start {
    private static final String[] PACKAGES = {"com.zennemex.component.bridge.", "org.cocos2dx.cpp.", "org.cocos2dx.mesh."};

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Grants what Android grants the app at install time: the normal permissions it declares.
     */
    public static void install(Application application) {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.VIBRATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * The converted argument for one parameter type.
     */
    static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == short.class) {
            return (short) Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == byte[].class) {
            String[] parts = text.split(",");
            byte[] bytes = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                bytes[i] = (byte) Integer.parseInt(parts[i]);
            }
            return bytes;
        }
        return text;
    }

    /**
     * Calls the static method a line names, as the engine's reflection would.
     */
    static Object call(String line) throws Exception {
        String[] words = line.split("\\s+");
        Class<?> type = null;
        for (String prefix : words[0].contains(".") ? new String[]{""} : PACKAGES) {
            try {
                type = Class.forName(prefix + words[0]);
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (type == null) {
            throw new ClassNotFoundException(words[0]);
        }
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(words[1]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], method.getParameterTypes()[i]);
                }
                Object value = method.invoke(null, values);
                return method.getReturnType() == void.class ? "(void)" : value;
            }
        }
        throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + args.length + " arguments");
    }

    /**
     * The phone, run by Robolectric: not a test, so it is named to stay out of the test run.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        private long clock;

        @Test
        public void run() throws Exception {
            Application application = RuntimeEnvironment.getApplication();
            install(application);
            BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(false);
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            Robot robot = new Robot(activity);
            clock = System.currentTimeMillis();
            System.out.println("Started " + activity.getClass().getName() + "; the robot " + Robot.NAME + " ("
                    + Robot.ADDRESS + ") is near. Type calls, e.g. JS2JAVABridge getAPPInfo");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    System.out.println("= " + call(line));
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                robot.advertise();
                settle(300);
                if (user(activity, adapter)) {
                    settle(300);
                }
            }
            settle(3500);
        }

        /**
         * Runs the main looper, its clock following the real one, until nothing has run for quietMs.
         */
        private void settle(long quietMs) throws InterruptedException {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < quietMs) {
                long now = System.currentTimeMillis();
                if (!looper.isIdle()) {
                    quietSince = now;
                }
                looper.idleFor(Duration.ofMillis(Math.max(0, now - clock)));
                clock = now;
                Thread.sleep(20);
            }
        }

        /**
         * The phone's user answers what the app asked of them; false when it asked nothing.
         */
        private boolean user(AppActivity activity, BluetoothAdapter adapter) {
            boolean acted = false;
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("phone: opens " + (intent.getComponent() != null
                        ? intent.getComponent().getClassName() : intent.getAction()));
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                    adapter.enable();
                    System.out.println("phone: the user allows; Bluetooth is on");
                }
                acted = true;
            }
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                if (permissions == null) {
                    continue;
                }
                int[] results = new int[permissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                shadowOf(activity.getApplication()).grantPermissions(permissions);
                System.out.println("phone: the user allows " + Arrays.toString(permissions));
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                acted = true;
            }
            return acted;
        }
    }
}

/*
 * Stand-in for the Android host's part, written for this project: what the phone and the
 * launcher do around the app under Robolectric. It grants the permissions the manifest asks
 * for, gives the phone a device id, starts activities the way Android does when the app asks
 * for them, and runs the main looper while the app's background work finishes. It does nothing
 * that the app should do itself.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    public static final String DEVICE_ID = "356938035643809";

    private static Activity front;

    private Host() {
    }

    /** The phone as a user has it: the manifest's permissions granted, a device id. */
    public static Application preparePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        return app;
    }

    /** Starts the launcher activity, as the launcher does on a tap of the app's icon. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names and brings it to the front. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        front = controller.get();
        return front;
    }

    /** The activity started last. */
    public static Activity front() {
        return front;
    }

    /**
     * Runs the main looper until the condition holds, starting each activity the app asks for
     * on the way; fails after timeoutMillis.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }
}

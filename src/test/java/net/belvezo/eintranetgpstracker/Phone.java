/*
 * Drives Robolectric in place of the device. launch resolves the launcher activity through the
 * package manager and brings it to the resumed state. runNextService takes the next startService
 * intent recorded by the shadow application and calls that IntentService's onHandleIntent directly
 * on the test thread. A service started during that call joins the same queue, so runServices
 * repeats until the queue is empty, and idle drains the main looper. forgetDatabase must run
 * before a test that needs an empty database.
 */
package net.belvezo.eintranetgpstracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.belvezo.eintranetgpstracker.storage.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would, App and the manifest's launcher activity, prints what the
 * screen shows and writes it to target/screen.png: mvn test -Dtest=Phone. Its static methods do
 * the phone's part for the tests: they run the services that the app starts and deliver the
 * broadcasts that wait for the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        System.out.println("title: " + activity.getTitle());
        print(activity.findViewById(R.id.content));
        // The decor view covers the whole window, including the action bar with its title.
        View screen = activity.getWindow().getDecorView();
        // The class's native graphics mode makes draw put real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream does not create parent
        // folders.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so clickability is what tells a button from plain text.
        if (view instanceof TextView) {
            System.out.println((view.isClickable() ? "button: " : "text: ") + ((TextView) view).getText());
        } else if (view.getId() == R.id.state_point) {
            System.out.println("status point");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts the activity that the manifest names for the launcher. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving through the manifest keeps tests valid if another activity becomes the
        // launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // setup runs create, start, post-create, resume and visible, so the first fragment is
        // attached when this returns.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the next service that the app started, if any, and returns its intent. */
    public static Intent runNextService() throws Exception {
        // This removes the intent from the shadow's queue. Robolectric records startService calls
        // but never runs a service on its own.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent != null) {
            // Every service the app starts must be an IntentService, or asSubclass throws
            // ClassCastException.
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            // create runs onCreate but not onStartCommand, so onHandleIntent is called below,
            // synchronously on this thread.
            IntentService service = Robolectric.buildIntentService(type, intent).create().get();
            // onHandleIntent is protected, so reflection opens it.
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        }
        // Idling also runs when no service was queued, so broadcasts and posts are delivered
        // before returning either way.
        idle();
        return intent;
    }

    /** Runs every started service, and those that they start, in order. */
    public static void runServices() throws Exception {
        // Ends on the first null; a service that always started another would keep this loop
        // running.
        while (runNextService() != null) {
        }
    }

    public static void idle() {
        // Runs every task queued on the main looper, LocalBroadcastManager deliveries included.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each test has a new data folder: the database singleton of an earlier test is dropped. */
    public static void forgetDatabase() throws Exception {
        // The name must match DatabaseManager's static field; renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field instance = DatabaseManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // With the static field cleared, the next getInstance opens a database in the current
        // test's data folder.
        instance.set(null, null);
    }
}

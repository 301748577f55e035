package com.pelnenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.account.AuthenticationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README): runs the app as Android would, under Robolectric. The Application starts, then the
 * manifest's launcher activity, with the server stand-in serving the app's hosts; the services the app starts are run as the host would; then the texts on screen
 * are printed and a screenshot is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so that what the launcher activity and its services fetch reaches
        // ServerStandIn on port 443.
        com.pelnenix.standin.ServerStandIn.start(443);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // A manifest with no launcher ends the run quietly instead of failing the test.
        if (launchers.isEmpty()) {
            System.out.println("No launcher activity in the manifest yet.");
            return;
        }
        // Only the first launcher found is started.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup();
        Activity activity = settle(app, controller.get());
        View screen = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        save(screen, new File("target/screen.png"));
    }

    /** Runs the services the app started and the main looper until nothing is left to do; returns the top activity. */
    public static Activity settle(Application app, Activity activity) throws Exception {
        // Stops after 200 rounds, or after 20 rounds in a row with no service and no new activity.
        // With 100 ms sleeps that is at least 2 s of quiet.
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 20; round++) {
            ShadowLooper.idleMainLooper();
            // Started services are run before started activities are followed, one item per round.
            Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                // Only activities started by the current top activity are seen. The newest one
                // becomes the top.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // background work (network, DB) posts back to the main looper: give it time
                    Thread.sleep(100);
                    quiet++;
                    continue;
                }
                quiet = 0;
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                continue;
            }
            quiet = 0;
            runService(service);
        }
        // A final idle runs what the last round left on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The sample event opened as most tests need it: the stand-in serving, the first start's work done, the event selected. */
    public static Application openEvent() throws Exception {
        // Same order as start(): the server first, then the startup service, then the event is
        // chosen.
        com.pelnenix.standin.ServerStandIn.start(443);
        Application app = RuntimeEnvironment.getApplication();
        // runService calls the service on this thread before the event is selected.
        runService(new Intent(app, com.pelnenix.bearing.client.startup.StartupService.class));
        com.pelnenix.bearing.client.model.Event.setSelectedEvent("riverside-dev-2026");
        return app;
    }

    /** Signs in as the stand-in's user: its sign-in page's code, handed to the app as its callback URL would be. */
    public static void signIn() throws Exception {
        String page = new String(new URL(AuthenticationHelper.buildAuthorizationUrl(null, null, false)).openStream()
                .readAllBytes(), StandardCharsets.UTF_8);
        // The code is everything from "code=" up to the next double quote in the page.
        Matcher code = Pattern.compile("code=([^\"]+)").matcher(page);
        assertTrue(code.find());
        // The code is handed over the way the app's callback URI would carry it. The sign-in must
        // report success.
        assertTrue(new AuthenticationHelper().authenticateUserWithUri(Uri.parse("nx://auth?auth_method=pelnenix&code=" + code.group(1))));
    }

    public static void runService(Intent intent) throws Exception {
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(cls, intent).create().get();
        if (service instanceof IntentService) {
            // onHandleIntent is protected, so it is called by reflection. The work runs here on
            // the calling thread instead of being queued to the service's worker.
            java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } else {
            // Other services get a single onStartCommand with flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    public static void printTexts(View view) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    public static void save(View view, File file) throws Exception {
        // The bitmap is at least 1×1, because createBitmap rejects a zero width or height, as a
        // view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the folder when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}

package com.teldavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity;
import com.teldavia.android.utils.SharedPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric the way the device would: the backend stand-in on a free port
 * (the app pointed at it through PREF_APP_ENDPOINT, as the developer options set it), started
 * services really run, started activities really start, and the clock moves with real time.
 */
public class AppRunner {
    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppRunner() throws IOException {
        // No Google Play services app on this device: binding its services fails, as it does on a
        // device without it (the Facebook SDK, which Branch waits for, would wait for ever).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Each test is a fresh start of the app: no request of an earlier one is still pending.
        try {
            Field pending = PlayerlineService.class.getDeclaredField("sPendingIntents");
            pending.setAccessible(true);
            ((Map<?, ?>) pending.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        server = BackendServer.start(0);
        SharedPreference.putData(app, "PREF_APP_ENDPOINT", "http://127.0.0.1:" + server.getPort());
    }

    public void stop() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        server.stop();
    }

    /** Runs the main looper, the started services and the clock until the condition holds (10 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued work settle for the given real time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                continue;
            }
            String name = found.get(0).serviceInfo.name;
            try {
                Class<? extends Service> type = (Class) Class.forName(name);
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Starts the activity of the expected type that the given one started, as the system would. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (expected.getName().equals(next.getComponent().getClassName())) {
                return start(expected, next);
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + expected.getSimpleName());
    }

    /** Logs in through the app's own log-in screen, as a user would; true when it succeeded. */
    public boolean logIn(String email, String password) {
        PlayerlineLoginActivity login = start(PlayerlineLoginActivity.class,
                new Intent(app, PlayerlineLoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username_or_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return waitFor(login::isFinishing) && shadowOf(login).getResultCode() == Activity.RESULT_OK;
    }

    /** Saves a PNG of the activity's window under target/screens (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Turns off the Branch SDK's check for a Facebook deferred app link (call in @Before). Branch
     * holds its first session request until the Facebook SDK answers that check, and here the
     * Facebook SDK at times never answers, which keeps the splash waiting for ever.
     */
    public static void withoutFacebookAppLinkCheck() throws ReflectiveOperationException {
        Field check = io.branch.referral.Branch.class.getDeclaredField("enableFacebookAppLinkCheck_");
        check.setAccessible(true);
        check.set(io.branch.referral.Branch.getInstance(), false);
    }
}

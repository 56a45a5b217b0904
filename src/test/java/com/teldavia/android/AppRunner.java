package com.teldavia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.PlayerlineLoginActivity;
import com.teldavia.android.ui.activity.SplashActivity;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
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
        freshStatics();
        resetBranch();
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
        covering.put(controller.get(), controller);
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

    /**
     * Readies the Branch SDK for a splash, as on a fresh start of the app on this machine. Branch
     * holds each session request until the Facebook SDK says whether a deferred app link exists;
     * with no Facebook app set up here, that answer does not always come, so Branch is told not
     * to wait for it. Then the requests already queued (an activity started before the splash
     * starts one) may finish, and any that cannot are ended: Branch is a process-wide singleton
     * whose activity callbacks belong to the first test's application, and a request started in
     * an earlier test never gets its answer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void settleBranch() {
        try {
            Object branch = io.branch.referral.Branch.getInstance();
            Field appLinkCheck = branch.getClass().getDeclaredField("enableFacebookAppLinkCheck_");
            appLinkCheck.setAccessible(true);
            appLinkCheck.setBoolean(branch, false);
            Field queueField = branch.getClass().getDeclaredField("requestQueue_");
            queueField.setAccessible(true);
            Object queue = queueField.get(branch);
            java.lang.reflect.Method size = queue.getClass().getMethod("getSize");
            size.setAccessible(true);
            BooleanSupplier empty = () -> {
                try {
                    return (Integer) size.invoke(queue) == 0;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            };
            if (waitFor(empty)) {
                return;
            }
            Field state = branch.getClass().getDeclaredField("initState_");
            state.setAccessible(true);
            state.set(branch, Enum.valueOf((Class) state.getType(), "UNINITIALISED"));
            Field count = branch.getClass().getDeclaredField("networkCount_");
            count.setAccessible(true);
            count.setInt(branch, 0);
            java.lang.reflect.Method clear = queue.getClass().getMethod("clear");
            clear.setAccessible(true);
            clear.invoke(queue);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the app again after a log-in on an earlier run; a null e-mail starts it as a guest. */
    public HomeActivity startHome(String email, String password) {
        if (email != null) {
            assertTrue(logIn(email, password));
            settle(300);
            freshStatics();
        }
        return startHome();
    }

    /** Starts the app from its launcher and returns the home screen the splash opens. */
    public HomeActivity startHome() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what earlier screens started is not the splash screen's doing
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        SplashActivity splash = start(SplashActivity.class, launcher);
        if (!waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null)) {
        }
        return cover(splash, HomeActivity.class);
    }

    private final Map<Activity, ActivityController<? extends Activity>> covering = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> underneath = new HashMap<>();

    /**
     * Like follow, and the given activity goes to the background (paused, then stopped once the
     * new one is up) as the system does when one screen covers another.
     */
    public <T extends Activity> T cover(Activity from, Class<T> expected) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (expected.getName().equals(next.getComponent().getClassName())) {
                ActivityController<? extends Activity> below = covering.get(from);
                if (below != null) {
                    below.pause();
                }
                ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
                covering.put(controller.get(), controller);
                if (below != null) {
                    underneath.put(controller.get(), below);
                    below.stop();
                }
                return controller.get();
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + expected.getSimpleName());
    }

    /** The given screen is recreated, as when the device turns; returns the new instance. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        ActivityController<? extends Activity> controller = covering.remove(activity);
        controller.recreate();
        covering.put(controller.get(), controller);
        ActivityController<? extends Activity> below = underneath.remove(activity);
        if (below != null) {
            underneath.put(controller.get(), below);
        }
        return (T) controller.get();
    }

    /** A button of the network error dialog that the screen is showing, or null while it shows none. */
    public static View networkErrorButton(FragmentActivity activity, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkErrorDialog && ((NetworkErrorDialog) f).getDialog() != null
                    && ((NetworkErrorDialog) f).getDialog().isShowing()) {
                return ((NetworkErrorDialog) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    /** The given screen, covering another, goes (Back) and the one below it comes back, as the system does. */
    public void back(Activity top) {
        top.finish();
        ActivityController<? extends Activity> controller = covering.remove(top);
        ActivityController<? extends Activity> below = underneath.remove(top);
        controller.pause();
        below.restart().resume();
        controller.stop().destroy();
    }

    /** Test set-up straight on the backend stand-in: a form POST of the key/value pairs; returns the body. */
    public String call(String path, String... keysAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.getPort() + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /**
     * A fresh process for the statics that outlive a test here: the event bus (the screens of
     * earlier tests, never stopped, would still get and change this test's events) and Branch.
     */
    public static void freshStatics() {
        try {
            Field registry = com.google.common.eventbus.EventBus.class.getDeclaredField("subscribers");
            registry.setAccessible(true);
            Object subscribers = registry.get(com.teldavia.android.eventbus.BusProvider.getInstance());
            Field map = subscribers.getClass().getDeclaredField("subscribers");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(subscribers)).clear();
            // Branch's session start waits on the Facebook SDK's deferred app link, which here
            // (no Facebook app id, no network) does not always answer: the splash screen would wait
            Field facebook = io.branch.referral.Branch.class.getDeclaredField("enableFacebookAppLinkCheck_");
            facebook.setAccessible(true);
            facebook.set(io.branch.referral.Branch.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Branch (a static singleton) as a fresh start of the app has it. A session the app already
     * began (Branch starts one with the first screen) may finish first; a request or ad-id fetch
     * whose answer is lost (an earlier test ended before it came) would otherwise count as in
     * flight for ever, and the splash would wait for its session for ever.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void resetBranch() {
        try {
            io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance();
            Field state = branch.getClass().getDeclaredField("initState_");
            state.setAccessible(true);
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
                    && "INITIALISING".equals(String.valueOf(state.get(branch))); ) {
                settle(20);
            }
            Field inFlight = branch.getClass().getDeclaredField("networkCount_");
            inFlight.setAccessible(true);
            inFlight.setInt(branch, 0);
            Field adsFetch = branch.getClass().getDeclaredField("isGAParamsFetchInProgress_");
            adsFetch.setAccessible(true);
            adsFetch.setBoolean(branch, false);
            state.set(branch, Enum.valueOf((Class) state.getType(), "UNINITIALISED"));
            Field queue = branch.getClass().getDeclaredField("requestQueue_");
            queue.setAccessible(true);
            java.lang.reflect.Method clear = queue.getType().getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(queue.get(branch));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

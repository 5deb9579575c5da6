package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.utils.SessionPrefs;
import com.google.gson.JsonParser;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;

/**
 * The host's part of Android under Robolectric, and no more: starts the backend stand-in on a free
 * loopback port and points the base-URL setting at it, launches the activities the app starts, and
 * lets the main looper run in real time so the app's own threads and network calls go on.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The backend stand-in, started once per JVM at the ports of the base-URL settings. */
    public static BackendServer backend() {
        return BackendServer.shared();
    }

    /**
     * Signs in as the app does on a successful login: the backend's token for this account, kept
     * by SessionPrefs with the logged-in flag.
     */
    public static void signIn(String phone, String password) {
        try {
            HttpURLConnection http = (HttpURLConnection)
                    new URL(backend().getBaseUrl() + "api/login").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(("username=" + phone + "&password=" + password
                    + "&platform=android").getBytes(StandardCharsets.UTF_8));
            String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String token = JsonParser.parseString(body).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString();
            SessionPrefs.getInstance().setAuthKey(token);
            SessionPrefs.getInstance().setLoginStatus(true);
        } catch (Exception e) {
            throw new IllegalStateException("sign-in at the backend stand-in failed", e);
        }
    }

    /**
     * Makes a new account (city Lahore) at the backend stand-in through its own sign-up calls
     * (number, the code it sent, registration), then signs in with it as {@link #signIn} does.
     */
    public static void signUp(String phone, String name, String email, String password) {
        call("POST", "api/signup", "contact=" + phone);
        call("POST", "api/signup/verify/OTP", "contact=" + phone + "&verificationCode="
                + backend().lastOtp(phone));
        call("PUT", "api/signup", "contact=" + phone + "&email=" + email + "&password=" + password
                + "&firstName=" + name + "&cityId=1");
        signIn(phone, password);
    }

    /** One form-encoded call to the backend stand-in as the signed-in user; its reply's body. */
    public static String call(String method, String path, String form) {
        return call(method, path, form, SessionPrefs.getInstance().getAuthKey());
    }

    /** One form-encoded call to the backend stand-in with this auth token (none if null); its reply's body. */
    public static String call(String method, String path, String form, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend().getBaseUrl() + path).openConnection();
            http.setRequestMethod(method);
            if (token != null) http.setRequestProperty("auth", token);
            if (form != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + path + " at the backend stand-in failed", e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Closes (destroys) every activity launched here, newest first, so that what a screen left
     * running (sockets, receivers, timers) ends with its test.
     */
    public static void closeAll() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> c = launched.get(i);
            for (Runnable step : new Runnable[]{c::pause, c::stop, c::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // a step the activity had already been through
                }
            }
        }
        launched.clear();
    }

    /** The user comes back to a screen that another one covered: it pauses and resumes, as the system does. */
    public static void comeBack(Activity screen) {
        for (ActivityController<?> c : launched) if (c.get() == screen) c.pause().resume();
    }

    /** The user leaves the app and comes back to this screen: it stops and starts again, as the system does. */
    public static void leaveAndComeBack(Activity screen) {
        for (ActivityController<?> c : launched) if (c.get() == screen) c.pause().stop().restart().resume();
    }

    /** Runs the main looper for the given real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Lets the app run until it starts another activity, then launches that one as the system
     * would; null when none is started within the time.
     */
    @SuppressWarnings("unchecked")
    public static Activity next(long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>)
                            Class.forName(intent.getComponent().getClassName());
                    return launch((Class<Activity>) type, intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            run(50);
        }
        return null;
    }

    /**
     * Lets the app run until it starts another activity and returns that start's intent without
     * launching it; null when none is started within the time.
     */
    public static Intent nextIntent(long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            run(50);
        }
        return null;
    }

    /**
     * Starts the test with nothing stored: SessionPrefs, a singleton that outlives the test's
     * application, is read afresh from this application's (empty) preferences.
     */
    public static void freshSession() {
        try {
            java.lang.reflect.Field instance = SessionPrefs.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row at this position of a list once the list has laid it out. */
    public static void clickItem(RecyclerView list, int position) {
        run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The texts the screen shows (on screen, not hidden), in view order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package start;

import android.app.Activity;
import com.belsavio.airlift.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start (README: `mvn -B test -Dtest=AppStart`): the backend stand-in on loopback, then
 * SplashActivity, following each screen the app opens and printing what it shows on a phone-sized
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    @Test
    public void start() {
        AppHost.backend();
        Activity screen = AppHost.launch(SplashActivity.class);
        for (int shown = 0; screen != null && shown < 5; shown++) {
            AppHost.run(500);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.texts(screen));
            screen = AppHost.next(Long.getLong("airlift.wait", 5000));
        }
    }
}

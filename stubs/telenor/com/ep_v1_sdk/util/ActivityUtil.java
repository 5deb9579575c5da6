// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the busy state of the
// SDK screens. While a request is out its spinner shows, the screen takes no touches and isBlocked()
// answers true, so no second request is sent.
package telenor.com.ep_v1_sdk.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class ActivityUtil {
    private static boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

    public void showLoading(ProgressBar progressBar, Activity activity) {
        blocked = true;
        progressBar.setVisibility(View.VISIBLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideLoading(ProgressBar progressBar, Activity activity) {
        blocked = false;
        progressBar.setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}

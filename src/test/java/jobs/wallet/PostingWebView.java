package jobs.wallet;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping what the app posts into it (the shadow has no postUrl). */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    static String postedUrl;
    static String postedForm;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedForm = new String(postData);
    }
}

/*
 * Checks each payment option reached from the packages list: Pay Now on the first package opens a
 * dialog of four options, and each test taps one of them and follows the screen it opens. newOrder
 * ties the checks to the backend by asserting that exactly one order was made since setUp counted
 * them, and returns that order's id for the test to find in the screen texts, a posted form or a
 * loaded URL. Results, picked images and permissions are fed in by hand through Robolectric
 * shadows, and PostingWebView exposes the URL and form a WebView posted.
 */
package jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.belsavio.airlift.R;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belsavio.airlift.BankTransferPaymentReceiptActivity;
import com.belsavio.airlift.JazzCashActivity;
import com.belsavio.airlift.PackagesListingActivity;
import com.belsavio.airlift.PaymentWebViewWalletActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;
import start.AppHost;
import telenor.com.ep_v1_sdk.config.Easypay;

/**
 * Packages and payment: PackagesListingActivity lists the packages, then the payment options for
 * the one picked; each option runs its own way to pay. Every order stays unpaid unless a test
 * marks it paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = PostingWebView.class)
public class PaymentTest {
    /**
     * Row positions of the options in the payment dialog, which must list exactly four.
     */
    private static final int JAZZ_CASH = 0, EASYPAISA = 1, CARD = 2, BANK_TRANSFER = 3;
    private BackendServer backend;
    /**
     * Order count taken in setUp, before the test makes any order; newOrder compares against it.
     */
    private int ordersBefore;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.signIn("03001234567", "1234");
        ordersBefore = backend.orderIds().size();
    }

    /** Opens the packages, taps "Pay Now" on the first (Rs 500) and picks a payment option. */
    private PackagesListingActivity payFirstPackageWith(int option) {
        PackagesListingActivity packages = AppHost.launch(PackagesListingActivity.class);
        AppHost.run(800);
        assertTrue(AppHost.texts(packages).containsAll(List.of("Top-up Rs 500", "Rs. 500", "Weekly pack", "Monthly pack")));
        RecyclerView list = packages.findViewById(R.id.recyclerView);
        AppHost.run(100);
        // The click goes to the pay button inside the first row's view, so that row's view holder
        // must already be bound, which the 100 ms run before it allows for.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonPay).performClick();
        AppHost.run(800);
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(4, options.getAdapter().getItemCount());
        AppHost.clickItem(options, option);
        return packages;
    }

    private String newOrder() {
        List<String> ids = backend.orderIds();
        // Exactly one new order is allowed: with 7 orders before the test there must be 8 now, and
        // the last id is taken as the new one.
        assertEquals(ordersBefore + 1, ids.size());
        return ids.get(ids.size() - 1);
    }

    @Test
    public void easypaisaRunsTheUnpaidCheckoutAndShowsItsResult() {
        payFirstPackageWith(EASYPAISA);
        Activity result = AppHost.next(5000);
        AppHost.run(300);
        assertEquals("EasypayPaymentFeedback", result.getClass().getSimpleName());
        List<String> texts = AppHost.texts(result);
        // The result screen must show the new order id and the amount 500 beside the failure
        // texts, since this order is never marked paid.
        assertTrue(texts.toString(), texts.containsAll(List.of(newOrder(), "500", "Your payment failed",
                "UNPAID: the payment was not made")));
        // nothing was paid, so there is no transaction to rate
        assertFalse(result.findViewById(telenor.com.ep_v1_sdk.R.id.buttonSubmit).isShown());
    }

    @Test
    public void aPaidEasypaisaPaymentSendsItsRatingOnce() {
        payFirstPackageWith(EASYPAISA);
        // the order is made; the test pays it before the app hands it to the Easypay checkout
        for (int i = 0; i < 100 && backend.orderIds().size() == ordersBefore; i++) sleep(20);
        Easypay.markPaid(newOrder());
        Activity result = AppHost.next(5000);
        AppHost.run(300);
        assertTrue(AppHost.texts(result).contains("Your payment was successful"));

        View submit = result.findViewById(telenor.com.ep_v1_sdk.R.id.buttonSubmit);
        // The rating submit starts disabled until a face is picked; after one rating is sent, a
        // second pick and tap must leave it disabled and show no further toast, which the saved
        // toast count checks.
        assertFalse(submit.isEnabled());
        result.findViewById(telenor.com.ep_v1_sdk.R.id.imgHappy).performClick();
        ((TextView) result.findViewById(telenor.com.ep_v1_sdk.R.id.ed_feedback)).setText("Quick and easy");
        submit.performClick();
        AppHost.run(1000);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();

        result.findViewById(telenor.com.ep_v1_sdk.R.id.imgHappy).performClick();
        submit.performClick();
        AppHost.run(500);
        assertFalse(submit.isEnabled());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void jazzCashPostsTheOrderFormAndClosesOnTheReturnUrl() {
        // Cleared first, because these fields are static and would otherwise still hold an earlier
        // test's post.
        PostingWebView.postedForm = null;
        payFirstPackageWith(JAZZ_CASH);
        JazzCashActivity jazzCash = (JazzCashActivity) AppHost.next(5000);
        for (int i = 0; i < 50 && PostingWebView.postedForm == null; i++) AppHost.run(100);
        String order = newOrder();
        assertEquals(backend.getBaseUrl() + "api/payments/jazzcash/post", PostingWebView.postedUrl);
        String form = "&" + PostingWebView.postedForm + "&";
        // Wrapping the form in & on both sides makes each field match whole, so
        // "&pp_Amount=50000&" cannot match a longer number; the amount field is 50000 for the Rs
        // 500 package.
        assertTrue(form, form.contains("&pp_TxnRefNo=" + order + "&") && form.contains("&pp_Amount=50000&"));

        WebView web = jazzCash.findViewById(R.id.webView);
        // Starting to load the posting URL itself must not close the screen; only the return URL,
        // read from the page's own form action below, does.
        shadowOf(web).getWebViewClient().onPageStarted(web, PostingWebView.postedUrl, null);
        assertFalse(jazzCash.isFinishing());
        // the payment page's form sends the browser to the return URL with the unpaid result
        String page = AppHost.call("POST", "api/payments/jazzcash/post", PostingWebView.postedForm, null);
        // Takes the action of the page's post form, the address the payment page sends the browser
        // back to, and the same page must carry the UNPAID value.
        java.util.regex.Matcher back = java.util.regex.Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find() && page.contains("value=\"UNPAID\""));
        assertEquals(backend.getBaseUrl() + "api/payments/pay/" + order, back.group(1));
        shadowOf(web).getWebViewClient().onPageStarted(web, back.group(1), null);
        assertTrue(jazzCash.isFinishing());
    }

    @Test
    public void bankTransferUploadsTheReceiptAndSubmitsIt() {
        // The gallery pick needs the storage permission, which is granted on the shadow
        // application before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        payFirstPackageWith(BANK_TRANSFER);
        BankTransferPaymentReceiptActivity bank = (BankTransferPaymentReceiptActivity) AppHost.next(5000);
        ((TextView) bank.findViewById(R.id.etTransactionId)).setText("TX-7731");
        ((TextView) bank.findViewById(R.id.etAmount)).setText("500");
        bank.findViewById(R.id.btnSubmit).performClick();
        // Filled-in fields are not enough: submitting without a deposit slip image is refused with
        // this toast.
        assertEquals("Please select an deposit slip image.", ShadowToast.getTextOfLatestToast());

        ((View) bank.findViewById(R.id.ivCameraIcon).getParent()).performClick();
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        // The gallery button starts an activity for result; the test takes that request and
        // answers it itself with a content URI whose stream is a 40 by 30 PNG made here,
        // registered on the shadow content resolver so the screen can read the image.
        ShadowActivity.IntentForResult pick = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/31");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(bank.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(bank).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // btnChange becoming shown is taken as the sign that the image was loaded; the loop allows
        // up to 50 steps of 100 ms.
        for (int i = 0; i < 50 && !bank.findViewById(R.id.btnChange).isShown(); i++) AppHost.run(100);
        assertTrue(bank.findViewById(R.id.btnChange).isShown());

        bank.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 50 && !bank.isFinishing(); i++) AppHost.run(100);
        assertEquals("We got your receipt. Rs 500 reaches your wallet once the transfer is checked.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(bank.isFinishing());
        // Called only for its assertion: exactly one new order exists once the receipt is sent.
        newOrder();
    }

    @Test
    public void theBankTransferScreensCardButtonPaysForThePackage() {
        payFirstPackageWith(BANK_TRANSFER);
        BankTransferPaymentReceiptActivity bank = (BankTransferPaymentReceiptActivity) AppHost.next(5000);
        ArrayList<View> card = new ArrayList<>();
        // findViewsWithText finds the label, and the label's parent, not the label, is the view
        // that gets the click.
        bank.getWindow().getDecorView().findViewsWithText(card, "Pay by card", View.FIND_VIEWS_WITH_TEXT);
        ((View) card.get(0).getParent()).performClick();
        PaymentWebViewWalletActivity page = (PaymentWebViewWalletActivity) AppHost.next(5000);
        // The card page must load the pay URL of the same single order made when the bank option
        // was chosen.
        assertEquals(backend.getBaseUrl() + "api/payments/pay/" + newOrder(),
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void cardOpensTheOrdersPaymentPage() {
        payFirstPackageWith(CARD);
        // The card option opens a WebView screen at once; its last loaded URL must be the pay path
        // ending in the new order's id.
        PaymentWebViewWalletActivity page = (PaymentWebViewWalletActivity) AppHost.next(5000);
        String order = newOrder();
        assertEquals(backend.getBaseUrl() + "api/payments/pay/" + order,
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is not swallowed: the flag is set again so code running after the
            // sleep can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Lets the user top up a wallet for a package handed over in the launching intent, in one of two
 * ways. Paying by card creates an order and opens a web view at the returned redirect URL. Paying
 * by bank transfer has the user pick a deposit-slip image through ImagePicker, which gets the
 * activity results and calls showImage. The user then enters an amount and transaction id, and the
 * receipt is submitted. Both requests answer through onSuccess/onError, told apart by tag.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.NetworkClient;
import app.api.callback.ImageCallback;
import app.api.callback.PairCallback;
import app.api.model.BaseResponse;
import app.api.model.Fare;
import app.api.model.RedirectResponse;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.ImagePicker;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class BankTransferPaymentReceiptActivity extends AppCompatActivity implements PairCallback, ImageCallback {

    /**
     * Tags sent with the card order and the receipt upload; onSuccess matches them with equals.
     */
    private static final Object ORDER_TAG = "order";
    private static final Object RECEIPT_TAG = "receipt";

    Context context;
    Dialog progressDialog;
    SessionPrefs session;

    private EditText amountInput, transactionIdInput;
    private ImageView cameraIcon;
    private TextView changeImageButton;
    private Button submitButton;
    private ImagePicker imageSelector;

    /**
     * The package being paid for, handed over by the caller as the "package" extra.
     */
    Fare selectedPackage;


    /**
     * Trimming means input made only of spaces counts as empty in the submit checks.
     */
    private String readText(EditText editText) {
        return editText.getText().toString().trim();
    }



    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extraData) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {

            // A card order reply is cast to RedirectResponse, and its redirect URL is handed to
            // the payment web view as the "url" extra; this screen stays open.
            if (tag.equals(ORDER_TAG)) {

                RedirectResponse redirectResponse = (RedirectResponse) response;
                Intent intent = new Intent(context, PaymentWebViewWalletActivity.class);
                intent.putExtra("url", redirectResponse.getData().getRedirectUrl());
                startActivity(intent);
            }

            // After a receipt is accepted, the server message is shown and the screen closes.
            if (tag.equals(RECEIPT_TAG)) {
                AppUtils.showLongToast(response.getMessage());
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from either request close the progress dialog and show the server's message.
     */
    @Override
    public void onError(BaseResponse response, Object tag, Object extraData) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AppUtils.showLongToast(response.getMessage());

    }



    /**
     * Sends the amount, the uploaded image URL and the transaction id, all already checked by the
     * submit handler.
     */
    void submitReceipt(String amount, String imageUrl,String transactionId) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("auth", session.getAuthKey());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", amount + "");
        params.put("image", imageUrl);
        params.put("transactionId",transactionId);

        client.sendMappedRequest(ApiUrls.RECEIPT_URL, params, headers, RECEIPT_TAG, null, BaseResponse.class);


    }

    /**
     * Precondition: fare is non-null, because its amount and id are read to build the URL.
     */
    void createOrder(Fare fare) {

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        NetworkClient client = new NetworkClient(context, this);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("auth", session.getAuthKey());


        // The amount is appended directly to the base URL, followed by a packageId parameter; for
        // amount 500 and id 3 the URL ends in "500&packageId=3".
        client.sendRequest(ApiUrls.CREATE_ORDER_URL + fare.getAmount() + "&packageId=" +fare.getId() , headers, ORDER_TAG, null, RedirectResponse.class);
    }




    /**
     * Called back by ImagePicker once an image is shown; it hides the camera icon and reveals a
     * change button that restarts image selection.
     */
    @Override
    public void showImage(String url) {
        cameraIcon.setVisibility(View.GONE);
        changeImageButton.setVisibility(View.VISIBLE);

        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickSelectImage(v);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to ImagePicker, since it launched the image request and
        // handles what comes back.
        imageSelector.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Toggles the bank-details text between shown and hidden, and swaps the arrow between the
     * expand-less and expand-more icons.
     */
    public void onClickBank(View view) {

        TextView tvMessage = findViewById(R.id.tvMessage);
        ImageView ivArrow = findViewById(R.id.ivArrow);
        if (tvMessage.getVisibility() == View.VISIBLE) {
            tvMessage.setVisibility(View.GONE);
            ivArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more));
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            ivArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less));
        }

    }

    /**
     * Starts card payment for the package from the intent, so it needs the "package" extra to have
     * been supplied.
     */
    public void onClickCard(View view) {
        createOrder(selectedPackage);
    }

    /**
     * Image selection begins with the picker's storage permission request.
     */
    public void onClickSelectImage(View view) {

        imageSelector.requestStoragePermission();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer_receipt);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = AppUtils.createProgressDialog(context);
        session = SessionPrefs.getInstance();
        // Read once here; it stays null if the caller sent no "package" extra.
        selectedPackage = (Fare) getIntent().getSerializableExtra("package");


        amountInput = findViewById(R.id.etAmount);
        transactionIdInput = findViewById(R.id.etTransactionId);
        cameraIcon = findViewById(R.id.ivCameraIcon);
        changeImageButton = findViewById(R.id.btnChange);
        submitButton = findViewById(R.id.btnSubmit);

        // The picker gets the preview ImageView, the shared progress dialog and this activity as
        // its ImageCallback.
        imageSelector = new ImagePicker(this, (ImageView) findViewById(R.id.ivTest), progressDialog, this);
        submitButton.setOnClickListener(v -> {

            String amount = readText(amountInput);
            String transactionId = readText(transactionIdInput);
            String imageUrl = imageSelector.getUploadedImageUrl();
            boolean validationPassed = true;


            // The checks run in order and only the first failure is reported: transaction id
            // first, then amount, then image.
            if (transactionId.isEmpty()) {
                validationPassed = false;
                transactionIdInput.setError("Please enter Transaction ID / Deposit slip number.");
            } else if (amount.isEmpty() || amount.equalsIgnoreCase("0")) {
                validationPassed = false;
                amountInput.setError("Please enter receipt amount.");
            } else if (imageUrl == null) {
                validationPassed = false;
                AppUtils.showShortToast("Please select an deposit slip image.");
            }

            // Any earlier field errors are cleared before sending, so a valid form shows none.
            if (validationPassed) {
                amountInput.setError(null);
                transactionIdInput.setError(null);
                submitReceipt(amount, imageUrl,transactionId);
            }

        });


        ((TextView)findViewById(R.id.tvMessage)).setText(Html.fromHtml("You can transfer your payment to our bank account:<br><br><b>Account Title</b><br>Sample Transit Company<br><br><b>Account Number</b><br>0000-000000000-000<br><br><b>Bank</b><br>MCB Bank Limited<br><br>Please submit the completed transaction slip using the form below. We'll review and update your wallet balance accordingly"));

    }

    /**
     * The picker's pending task is cancelled before the activity is torn down.
     */
    @Override
    protected void onDestroy() {

        imageSelector.cancelTask();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // finish() has no return, so the home case falls into default and returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

package com.belsavio.fragments;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import app.api.callback.PairCallback;
import app.api.callback.PriceQuoteCallback;
import app.api.model.BaseResponse;
import app.api.model.CustomerTrip;
import app.api.model.FareBreakdown;
import app.api.model.PriceQuoteResponse;
import app.api.model.TripStop;
import app.api.NetworkClient;

import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Sheet for entering a promo code against a trip quote. A valid code is saved, and the new quote
 * goes to the host's PriceQuoteCallback.
 */
public class PromoCodeSheet extends BottomSheetDialogFragment implements PairCallback {

    private static final Object PROMO_TAG = "getPromo";

    private Context context = null;
    View view = null;
    private PriceQuoteCallback listener = null;

    private SessionPrefs sessionManager = null;
   Dialog progressDialog;
    private TextInputLayout promoInputLayout;
    private EditText promoEditText;
    private Button applyButton;

    private CustomerTrip trip;
    private TripStop pickUpStop, dropOffStop;
    private int seatCount;

    /**
     * The one the framework calls to make the sheet again (after a rotation or a process restore);
     * its trip, stops and seat count then come back from the arguments in onCreateView.
     */
    public PromoCodeSheet() {
        super();
    }

    /**
     * The trip, both stops and the seat count are held for every quote request this sheet sends.
     * They go in the arguments, which the framework keeps when it makes the sheet again.
     */
    public PromoCodeSheet(CustomerTrip customerTrip, TripStop pickUp,
                          TripStop dropOff, int numberOfSeats) {
        super();
        Bundle args = new Bundle();
        args.putSerializable("trip", customerTrip);
        args.putSerializable("pick_up", pickUp);
        args.putSerializable("drop_off", dropOff);
        args.putInt("seats", numberOfSeats);
        setArguments(args);
    }

    private void applyPromo(EditText editText) {
        // Nothing is sent unless the host implements PriceQuoteCallback, since the quote is delivered
        // there. Blank or whitespace-only codes are ignored.
        if (listener != null) {
            String promoCode = editText.getText().toString().trim();
            if (!promoCode.isEmpty()) {
                // Each stop's id is preferred, falling back to its raw stop id when the id is
                // null.
                fetchPromo(trip.getId(),
                        pickUpStop.getId() != null ? pickUpStop.getId() : pickUpStop.getRawStopId(),
                        dropOffStop.getId() != null ? dropOffStop.getId() : dropOffStop.getRawStopId(),
                        promoCode, seatCount);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bottom_sheet_promo, container, false);
        trip = (CustomerTrip) getArguments().getSerializable("trip");
        pickUpStop = (TripStop) getArguments().getSerializable("pick_up");
        dropOffStop = (TripStop) getArguments().getSerializable("drop_off");
        seatCount = getArguments().getInt("seats");
        sessionManager = SessionPrefs.getInstance();
        context = getActivity();

        progressDialog = AppUtils.createProgressDialog(getActivity());

        promoInputLayout = view.findViewById(R.id.textInputLayoutPromo);
        promoEditText = view.findViewById(R.id.etPromoCode);
        // Prefills the last accepted code.
        promoEditText.setText(sessionManager.getPromoCode());

        applyButton = view.findViewById(R.id.btnApply);

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // When the context is not a PriceQuoteCallback, listener stays null and applying does
        // nothing.
        if (context instanceof PriceQuoteCallback) {
            listener = (PriceQuoteCallback) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyButton.setOnClickListener(v -> applyPromo(promoEditText));
        promoEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done key applies the code; returning true consumes that action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyPromo(promoEditText);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        if (tag.equals(PROMO_TAG)) {
            PriceQuoteResponse priceQuoteResponse = (PriceQuoteResponse) response;
            FareBreakdown fareBreakdown = priceQuoteResponse.getData();
            // A null breakdown does nothing beyond closing the dialog. An invalid code shows the
            // server's message on the input.
            if (fareBreakdown != null && fareBreakdown.isPromoValid()) {
                // Saved as the request sent it: trimmed.
                sessionManager.setPromoCode(promoEditText.getText().toString().trim());
                listener.onPriceQuote(priceQuoteResponse);
                dismiss();
            } else if (fareBreakdown != null && !fareBreakdown.isPromoValid()) {
                showPromoResult(false, fareBreakdown.getPromoMessage());
            }
        }
    }

    void fetchPromo(String customerTripId, String pickUpStopId, String dropOffStopId, String promoCode, int seatCount) {
        AppUtils.showDialogSafely(progressDialog);
        NetworkClient networkClient = new NetworkClient(context, this);
        HashMap map = new HashMap<>();
        map.put("auth", sessionManager.getAuthKey());
        // The code is URL-encoded, so "SAVE 10" is sent as "SAVE%2010". An empty code omits the
        // promo parameter.
        String promoPart = (!promoCode.isEmpty()) ? "&promo=" + Uri.encode(promoCode) : "";
        String seatCountPart = "&seatCount=" + seatCount;
        // promo_fare must end where the customer trip id belongs, because every later part starts
        // with "&".
        networkClient.sendRequest(ApiUrls.promo_fare + customerTripId + "&pickUpStopId=" + pickUpStopId + "&dropOffStopId=" + dropOffStopId + "&isDirection=0" + promoPart + seatCountPart, map, PROMO_TAG, null, PriceQuoteResponse.class);
    }

    /**
     * Only a false isValid shows the error on the input; true closes the sheet through dismiss.
     */
    public void showPromoResult(boolean isValid, String errorMessage) {
        if (!isValid) {
            promoInputLayout.setError(errorMessage);
            return;
        }
        dismiss();
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
        AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());


    }
}

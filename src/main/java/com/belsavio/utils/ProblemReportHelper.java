/*
 * Drives the report-a-problem flow for one booking. fetchProblems shows the progress dialog and
 * requests the live issue categories; onSuccess then opens a bottom sheet listing them. The
 * sheet's submit button posts the chosen category linked to the booking. Both requests go through
 * NetworkClient with this object as the PairCallback, and the two flag objects tell the callbacks
 * which call finished. After a successful submit, the sheet closes; when the context is a
 * TripDetailActivity, its stop buttons are hidden and the stop is marked reported. A 401 error
 * logs the user out and restarts at SplashActivity.
 */
package com.belsavio.utils;

import ai.belsavio.airlift.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.api.NetworkClient;
import adapters.ReportProblemAdapter;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.Booking;
import app.api.model.IssueCategory;
import app.api.model.IssueCategoriesResponse;

import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.TripDetailActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProblemReportHelper implements PairCallback {
    /**
     * Progress dialog shown before each request and dismissed on every response, or when sending
     * fails.
     */
    Dialog dialog;
    Context context;
    /**
     * Set when the category list arrives. It stays null until then, which onSuccess checks before
     * dismissing.
     */
    BottomSheetDialog bottomSheet = null;
    SessionPrefs prefs;
    /**
     * Compared with equals in onSuccess; a response with any other flag matches neither branch.
     */
    private static final Object problemListCall = "api_call_for_problem";
    private static final Object problemSubmitCall = "api_call_for_problem_post";
    private Booking booking;

    public ProblemReportHelper(Dialog dialog, Context context, Booking booking) {
        this.dialog = dialog;
        this.context = context;
        this.booking = booking;
        prefs = SessionPrefs.getInstance();
    }

    /**
     * The adapter's selection callback does nothing. The choice is read from the adapter only when
     * submit is pressed.
     */
    private void showProblemSheet(ArrayList<IssueCategory> problems) {
        bottomSheet = new BottomSheetDialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.bottomsheet_report_problem, null, false);
        bottomSheet.setContentView(view);
        bottomSheet.show();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        ReportProblemAdapter adapter = new ReportProblemAdapter(problems, new ValueCallback<IssueCategory>() {
            @Override
            public void onValue(IssueCategory value) {

            }
        });
        recyclerView.setAdapter(adapter);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IssueCategory selectedReport = adapter.getSelectedReport();
                // Submitting without a choice only shows a toast and keeps the sheet open.
                if (selectedReport == null) {
                    AppUtils.showLongToast("Please select an option");
                    return;
                }
                // With no booking, submit does nothing.
                if (booking != null) {
                    submitProblem(selectedReport, booking);
                }
            }
        });
    }

    /**
     * If building or sending the request throws, the progress dialog is dismissed so it does not
     * stay on screen.
     */
    public void fetchProblems() {
        try {
            AppUtils.showDialogSafely(dialog);
            NetworkClient client = new NetworkClient(context, this);
            Map<String, String> headers = new HashMap<>();
            headers.put("auth", prefs.getAuthKey());
            // Asks only for categories with visibility "live"; the response is parsed as
            // IssueCategoriesResponse.
            client.sendRequestFlagged(ApiUrls.problemListUrl + "?visibility=live", headers, problemListCall, null, IssueCategoriesResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(dialog);
        }
    }

    @Override
    public void onSuccess(BaseResponse baseResponse, Object callFlag, Object extraData) {
        // The dialog is closed first, for either call, before the response is handled.
        AppUtils.dismissSafely(dialog);
        try {
            if (callFlag.equals(problemListCall)) {
                IssueCategoriesResponse response = (IssueCategoriesResponse) baseResponse;
                showProblemSheet(response.getData());
            }
            if (callFlag.equals(problemSubmitCall)) {
                AppUtils.showLongToast(baseResponse.getMessage());
                if (bottomSheet != null) {
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                }
                // Only a TripDetailActivity context gets its stop state updated; other contexts
                // just see the toast.
                if (context instanceof TripDetailActivity) {
                    ((TripDetailActivity) context).setStopButtonsVisible(false);
                    ((TripDetailActivity) context).updateBookingStop("REPORTED");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse baseResponse, Object callFlag, Object extraData) {
        AppUtils.dismissSafely(dialog);
        AppUtils.showLongToast(baseResponse.getMessage());
        // Only code 401 logs the user out. setLoginStatus(false) also clears the stored id, name,
        // email, number, passes and city. The flags let the intent start from any context and
        // leave SplashActivity alone in a new task.
        if (baseResponse.getCode() == 401) {
            prefs.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sends two form fields: complainTypeId, and relatedEntity as a JSON string. relatedEntity
     * holds a BOOKING object with the booking id and an empty name. JSONException from put lands
     * in the catch, which dismisses the dialog.
     */
    void submitProblem(IssueCategory issueCategory, Booking booking) {
        try {
            AppUtils.showDialogSafely(dialog);
            NetworkClient client = new NetworkClient(context, this);
            Map<String, String> headers = new HashMap<>();
            headers.put("auth", prefs.getAuthKey());
            Map<String, String> mappedObject = new HashMap<>();
            mappedObject.put("complainTypeId", issueCategory.getId());
            //relatedEntity[BOOKING][id]=booking.id
            JSONObject relatedEntity = new JSONObject();
            JSONObject jsonBookingObject = new JSONObject();
            jsonBookingObject.put("id", booking.getId());
            jsonBookingObject.put("name", "");
            relatedEntity.put("BOOKING", jsonBookingObject);
            mappedObject.put("relatedEntity", relatedEntity.toString());
            client.sendMappedRequest(ApiUrls.problemSubmitUrl + "/live", mappedObject, headers, problemSubmitCall, null, BaseResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.dismissSafely(dialog);
        }
    }
}

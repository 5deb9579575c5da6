/*
 * Lists feedback categories and opens a subcategory screen for the one tapped. onCreateView
 * prepares a vertical list with dividers and requests the categories with the saved auth key.
 * onSuccess matches the reply by tag and turns it into a GeneralCategoryAdapter. A tap starts
 * FeedbackSubCategoryActivity for a result under request code 1. When that screen returns OK with
 * a "finish" extra, the host activity finishes with the same extra, so the chain closes up to its
 * caller. A 401 error logs the user out and restarts from SplashActivity.
 */
package com.belsavio.fragments;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.GeneralCategoryAdapter;
import app.api.callback.PairCallback;
import app.api.callback.ValueCallback;
import app.api.model.BaseResponse;
import app.api.model.CategoriesResponse;
import app.api.model.ServiceCategory;
import app.api.NetworkClient;

import com.belsavio.airlift.FeedbackSubCategoryActivity;
import com.belsavio.airlift.SplashActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.HashMap;

public class HelpAndSupportFragment extends Fragment implements PairCallback {
    Context context;
    /**
     * Created in onCreateView from the host context; the success and error callbacks both dismiss
     * it.
     */
    Dialog progressDialog;
    SessionPrefs sessionManager;
    private static final Object CATEGORY_TAG = "category";
    private static final Object SUGGESTION_TAG = "suggestion";
    RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        context = getActivity();
        sessionManager = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        recyclerView =  view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // The divider takes its orientation from the layout manager, so the lines always separate
        // rows in the direction the list scrolls.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.requestFocus();
        // Called last, after the list is set up, because the reply installs its adapter on
        // recyclerView.
        loadCategories();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only an OK result from the category screen, started with code 1, is handled; other codes
        // and cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data.hasExtra("finish")) {

                // Reuses the host's own launch intent as its result data, adding "finish" so the
                // screen that started the host can run the same check and close too.
                Intent complaintIntent = getActivity().getIntent();
                complaintIntent.putExtra("finish", true);
                getActivity().setResult(Activity.RESULT_OK, complaintIntent);
                getActivity().finish();
            }

        }
    }

    void loadCategories() {
        try {
            AppUtils.showDialogSafely(progressDialog);
            NetworkClient networkClient = new NetworkClient(context, this);
            HashMap<String, String> map = new HashMap<>();
            map.put("auth", sessionManager.getAuthKey());
            networkClient.sendRequestFlagged(ApiUrls.complaint_categories, map, CATEGORY_TAG, null, CategoriesResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the request throws, the loader shown above is closed so it
            // does not stay on screen.
            AppUtils.dismissSafely(progressDialog);
        }
    }

    @Override
    public void onSuccess(BaseResponse response, Object tag, Object extra) {
       AppUtils.dismissSafely(progressDialog);
        try {
            if (tag.equals(SUGGESTION_TAG)) {
                AppUtils.showLongToastRes(R.string.feed_back_success_msg);
                getActivity().finish();
            }
            if (tag.equals(CATEGORY_TAG)) {
                CategoriesResponse data = (CategoriesResponse) response;
                GeneralCategoryAdapter generalCategoryAdapter = new GeneralCategoryAdapter
                        (data.getData(), new ValueCallback<Object>() {
                            @Override
                            public void onValue(Object item) {

                                // Items come from the category reply, so each is cast back to
                                // ServiceCategory; the title extra uses its toString.
                                ServiceCategory category = (ServiceCategory) item;
                                Intent complaintIntent = new Intent(context, FeedbackSubCategoryActivity.class);
                                complaintIntent.putExtra("title", category.toString());
                                complaintIntent.putExtra("complaint_category_model", category);
                                // Request code 1 must match the check in onActivityResult, or the
                                // finish chain stops at this fragment.
                                startActivityForResult(complaintIntent, 1);
                            }
                        });
                recyclerView.setAdapter(generalCategoryAdapter);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(BaseResponse response, Object tag, Object extra) {
       AppUtils.dismissSafely(progressDialog);
        AppUtils.showLongToast(response.getMessage());
        // A 401 marks the session logged out and starts SplashActivity; NEW_TASK combined with
        // CLEAR_TASK clears the current task, so Back cannot return to the screens behind it.
        if (response.getCode() == 401) { //unauthorized
            sessionManager.setLoginStatus(false);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}

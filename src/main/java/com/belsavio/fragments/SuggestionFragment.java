/*
 * Lists suggestion topics and sends a tap to one of two screens. onCreateView requests the topics
 * with the saved auth key. onSuccess matches the reply by tag and passes its list to setupList,
 * which builds the adapter. A topic named "other", in any letter case, opens a free-text submit
 * screen, and any other topic opens a location screen. Both are started for a result under request
 * code 1, and an OK result with a "finish" extra makes the host activity finish with that extra. A
 * 401 error logs the user out and restarts from SplashActivity.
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
import app.api.model.HelpTopic;
import app.api.model.HelpTopicsResponse;
import app.api.NetworkClient;

import com.belsavio.airlift.SplashActivity;
import com.belsavio.airlift.SuggestLocationActivity;
import com.belsavio.airlift.SuggestionSubmitActivity;
import com.belsavio.utils.ApiUrls;
import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionFragment extends Fragment implements PairCallback {
    Context context;
    Dialog progressDialog;
    SessionPrefs sessionManager;
    private static final Object CATEGORY_TAG = "category";
    private static final Object SUGGESTION_TAG = "suggestion";
    private RecyclerView recyclerView;
    /**
     * Used only for the location screen, while the submit screen passes a literal 1.
     * onActivityResult checks for 1, so changing this value would leave location results
     * unhandled.
     */
    int requestCode=1;


    private void setupList(ArrayList<HelpTopic> helpTopics) {

        GeneralCategoryAdapter generalCategoryAdapter = new GeneralCategoryAdapter(helpTopics, new ValueCallback<Object>() {
            @Override
            public void onValue(Object item) {

                // Items come from the topics reply, so each is cast back to HelpTopic.
                HelpTopic model = (HelpTopic) item;
                Intent intent;
                // The comparison ignores case, so "Other" and "OTHER" also go to the submit
                // screen.
                if (model.getName().equalsIgnoreCase("other")) {
                     intent = new Intent(context, SuggestionSubmitActivity.class);
                    intent.putExtra("title", model.getName());
                    // Only the submit screen gets the topic's helping text; the location screen
                    // gets a fixed "Location" name instead.
                    intent.putExtra("complaint_detail", model.getHelpingText());
                    intent.putExtra("suggestion_model", model);
                    startActivityForResult(intent, 1);
                } else {
                    //Show location screen
                     intent = new Intent(context, SuggestLocationActivity.class);
                    intent.putExtra("title", model.getName());
                    intent.putExtra("suggestion_model", model);
                    intent.putExtra("name","Location");
                    startActivityForResult(intent,requestCode);
                }
            }
        });

        // The list is filled only when the fragment has a context, which onCreateView sets before
        // sending the request that leads here.
        if (context != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(generalCategoryAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggestion, container, false);
        context = getActivity();
        sessionManager = SessionPrefs.getInstance();
        progressDialog = AppUtils.createProgressDialog(context);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Called after recyclerView is found, because setupList writes the adapter into it.
        loadCategories();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Both topic screens report here, since both are started with code 1; other codes and
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data.hasExtra("finish")) {

                // Reuses the host's own launch intent as its result data, adding "finish" so the
                // screen that started the host can close as well.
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
            networkClient.sendRequestFlagged(ApiUrls.suggestion_categories, map, CATEGORY_TAG, null, HelpTopicsResponse.class);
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
                HelpTopicsResponse data = (HelpTopicsResponse) response;
                // The reply's list goes straight to setupList, which installs a new adapter in
                // place of any earlier one.
                setupList(data.getData());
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

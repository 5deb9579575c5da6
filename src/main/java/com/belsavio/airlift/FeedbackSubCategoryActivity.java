/*
 * Lists the subtypes of a complaint category passed in the launch intent and sends each tap to a
 * screen chosen by the subtype's related entity. BOOKING leads to ride selection, TRANSACTION to
 * payment options, and anything else to ComplaintActivity. onCreate reads the category, shows the
 * help text only for the "bus" tag, prepares the RecyclerView and then fills it. Each next screen
 * starts with request code 1, and a "finish" result is passed on to this screen's caller.
 */
package com.belsavio.airlift;

import ai.belsavio.airlift.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.GeneralCategoryAdapter;
import app.api.callback.ValueCallback;
import app.api.model.IssueSubType;
import app.api.model.ServiceCategory;

import com.belsavio.utils.AppUtils;

public class FeedbackSubCategoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ServiceCategory complaintCategory;
    private TextView helpText;


    /**
     * The category's tag is copied onto the chosen subtype before it is sent, so later screens can
     * read it from the subtype alone. Entity names match case-insensitively. Only the BOOKING path
     * also passes the whole category; every path sends the helping text as "complaint_detail" and
     * the subtype itself.
     */
    public void showSubCategories(final ServiceCategory category) {
        GeneralCategoryAdapter adapter = new GeneralCategoryAdapter(category.getSubTypes(), new ValueCallback<Object>() {
            @Override
            public void onValue(Object object) {
                IssueSubType subComplaint = (IssueSubType) object;
                subComplaint.setTag(category.getTag());
                Intent intent;
                if (subComplaint.getRelatedEntityName().equalsIgnoreCase("BOOKING")) {
                    intent = new Intent(context, SelectRideActivity.class);
                    intent.putExtra("title", subComplaint.getName());
                    intent.putExtra("category", category);

                } else {
                    if(subComplaint.getRelatedEntityName().equalsIgnoreCase("TRANSACTION")) {
                        intent = new Intent(context, HelpAndSupportPaymentOptionsActivity.class);
                    }else {
                        intent = new Intent(context, ComplaintActivity.class);
                    }
                    intent.putExtra("title", subComplaint.getName());
                }
                intent.putExtra("complaint_detail", subComplaint.getHelpingText());
                intent.putExtra("sub_complaint_category_model", subComplaint);
                startActivityForResult(intent, 1);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A child returning OK with "finish" closes this screen too, with finish=true for
                // its caller; other results keep the list open.
                if (data.hasExtra("finish")) {
                    Intent intent = getIntent();
                    intent.putExtra("finish",true);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_subcategory);
        AppUtils.logFirebaseEvent(this,"COMPLAINT_SUBCATEGORY_SCREEN");
        // The screen title comes from the caller when it sends one.
        if (launchIntent.hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }

        helpText = findViewById(R.id.tvHelpAndSupportText);
        if (launchIntent.hasExtra("complaint_category_model")) {
            complaintCategory = (ServiceCategory) launchIntent.getSerializableExtra("complaint_category_model");
            // The tag matches case-insensitively, so "Bus" also shows the help text.
            if(complaintCategory.getTag().equalsIgnoreCase("bus")){
                helpText.setVisibility(View.VISIBLE);
            }
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The RecyclerView is set up first, and showSubCategories then attaches the adapter to it.
        setupRecyclerView(recyclerView);
        showSubCategories(complaintCategory);


    }
}

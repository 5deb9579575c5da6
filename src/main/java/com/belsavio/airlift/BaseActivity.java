/*
 * Shared base for screens. onCreate turns on the action bar's up arrow with no elevation, stores
 * the screen as activity and context, gets the session preferences singleton, builds one progress
 * dialog and keeps the launching intent. showLoading and hideLoading show and dismiss that dialog
 * through AppUtils. Pressing the up arrow finishes the screen.
 */
package com.belsavio.airlift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

public class BaseActivity extends AppCompatActivity {

	/**
	 * activity, context, progressDialog, sessionManager and launchIntent are all set in onCreate
	 * and are null until it runs.
	 */
	public Activity activity;
	public Context context;

    public Dialog progressDialog;
	protected Intent launchIntent;
	public SessionPrefs sessionManager;

    public String getTrimmedText(EditText editText){
        return editText.getText().toString().trim();
    }

    /**
     * With clearTop, the NEW_TASK, CLEAR_TOP and CLEAR_TASK flags start the target in a fresh task
     * and drop the current back stack. With finish, this screen also closes after the start.
     * extras may be null.
     */
    public void launchActivity(Bundle extras, Class clazz, boolean finish, boolean clearTop) {
	    Intent intent = new Intent(this, clazz);
	    if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
	    if(extras != null)
	        intent.putExtras(extras);
	    startActivity(intent);
	    if (finish)
	        finish();

    }

    protected void setupRecyclerView(RecyclerView recyclerView){
	    recyclerView.setHasFixedSize(true);
	    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

	/**
	 * Overrides the up-arrow default that onCreate sets. It does nothing when the screen has no
	 * action bar.
	 */
	protected void setHomeButtonEnabled(boolean enabled){

		// When getSupportActionBar() returns null, nothing happens.
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);

	}

	public void showLoading() {
		AppUtils.showDialogSafely(progressDialog);
	}

    public void hideLoading() {
		AppUtils.dismissSafely(progressDialog);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0f);
		}
		context = this;
		activity = this;
		sessionManager = SessionPrefs.getInstance();
		progressDialog = AppUtils.createProgressDialog(context);
		launchIntent = getIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Finishes the screen instead of navigating to a declared parent. The item is still passed
		// to super, and super's result is returned.
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
}

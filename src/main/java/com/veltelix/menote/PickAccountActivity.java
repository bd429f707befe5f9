/*
 * Lets the user choose the Google account the notes belong to. onCreate adds one radio button per
 * account of type com.google and preselects the first, and the group listener keeps mSelectedName
 * equal to the checked button's text. The start button calls setAccount, then finishes and opens
 * NotesList even when no account was listed and nothing was saved. onStart and onStop report the
 * activity to EasyTracker analytics.
 */
package com.veltelix.menote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;

import java.util.HashMap;

public class PickAccountActivity extends Activity {

	private static final String TAG = "PickAccountActivity";
	public static final String[] ACCOUNT_TYPE = new String[] { "com.google" };
	private GoogleAccountManager mAccountManager;

	private RadioGroup mRadioGroup;

	public static final String SHARED_MAX_TEXTURE_SIZE = "maxImageSize";

	private int mState;
	boolean mSwiping = false;
	boolean mItemPressed = false;
	HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
	private String mSelectedName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
		super.onCreate(savedInstanceState);

		mAccountManager = new GoogleAccountManager(this);

		setContentView(R.layout.pick_account_activity);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				mSelectedName = "" + ((RadioButton) findViewById(checkedId)).getText();

			}
		});

		findViewById(R.id.btnStartApp).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAccount();
				PickAccountActivity.this.finish();
				Intent intent = new Intent(getApplicationContext(), NotesList.class);
				startActivity(intent);
			}
		});

		AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccounts();

		// Only com.google accounts get a button. mSelectedName is still empty when the first one
		// is added, so that button is checked and the later ones are not.
		for (final Account account : accounts) {
			if (account.type.equals("com.google")) {

				final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radioitem, null);

				radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.radiobutton_height)));

				radioButton.setChecked(false);
				radioButton.setText(account.name);
				mRadioGroup.addView(radioButton);

				if (mSelectedName.equals("")) {
					mSelectedName = account.name;
					radioButton.setChecked(true);
				}

			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void setAccount() {

		// An empty name means no Google account was listed, and then nothing is written.
		if (!mSelectedName.equals("")) {

			// This must run before the preference is overwritten below, because getAccount reads
			// the previously saved name. Automatic sync for the provider authority is then turned
			// off on that earlier account.
			Account oldAccount = getAccount();
			if (oldAccount != null)
				ContentResolver.setSyncAutomatically(oldAccount, "com.veltelix.provider.NotePad", false);

			// Default categories are bulk inserted under a URI keyed by the account name. The name
			// is then stored with commit, which writes synchronously before the sync account is
			// created.
			Uri uri = Uri.parse("content://com.veltelix.provider.NotePad/" + mSelectedName + "/categories/");
			getContentResolver().bulkInsert(uri, Category.defaultValues(mSelectedName, this));

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("selected_account_preference", mSelectedName);
			editor.commit();

			SyncUtils.CreateSyncAccount(this.getApplicationContext(), mSelectedName);
		}

	}

	private Account getAccount() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String name = sharedPreferences.getString("selected_account_preference", "");
		// An empty string is looked up when no account has been saved yet, and the caller checks
		// the result for null before using it.
		return mAccountManager.getAccountByName(name);
	}

}

/*
 * Settings screen that shows the app version and lets the user toggle sync and the light font,
 * pick a sync period of 3, 6 or 12 hours, open the store page, and delete every note of the
 * selected account. Each setting is written to the default SharedPreferences under the keys below
 * and committed, and then SyncUtils.updateSyncAccount is called. getSyncPeriod loads the stored
 * values into the controls at the end of onCreate, and onClick dispatches the buttons by view id.
 */
package com.veltelix.menote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

public class PreferencesActivity extends Activity implements View.OnClickListener {

	public static final String SHARED_SYNC_PERIOD = "sync_period";
	public static final String SHARED_USE_LIGHT_FONT = "light_font";
	public static final String SHARED_SYNC_ENABLED = "sync_enabled";
	
	/**
	 * Each period is a number of hours times 3600, for example 3 * 3600 = 10800.
	 * SYNC_PERIOD_DEFAULT picks the 12-hour value when nothing is stored.
	 */
	public static final int SYNC_PERIOD_3 = 60 * 60 * 3;
	public static final int SYNC_PERIOD_6 = 60 * 60 * 6;
	public static final int SYNC_PERIOD_12 = 60 * 60 * 12;
	public static final int SYNC_PERIOD_DEFAULT = SYNC_PERIOD_12;	
	public static final boolean USE_LIGHT_FONT_DEFAULT = true;
	public static final boolean SYNC_ENABLED_DEFAULT = true;	

	private SharedPreferences mSharedPreferences;

	private TextView mVersionText;
	private View mSyncTime3;
	private View mSyncTime6;
	private View mSyncTime12;
	private MySwitch mSwitchSync;
	private MySwitch mSwitchLightFont;
	private AlertDialog mDialogDeleteAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);			

		setContentView(R.layout.activity_preferences);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String ver = null;

		try {
			// If the lookup fails, ver stays null and the label ends in the text "null".
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mVersionText = (TextView) findViewById(R.id.textVersion);
		mVersionText.setText(getString(R.string.version) + " " + ver);

		mSyncTime3 = findViewById(R.id.sync3);
		mSyncTime6 = findViewById(R.id.sync6);
		mSyncTime12 = findViewById(R.id.sync12);
		
		mSwitchSync = (MySwitch) findViewById(R.id.switchSync);
		mSwitchLightFont = (MySwitch) findViewById(R.id.switchLightFont);
		
		
		mSwitchSync.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
	        	// The switch is inverted: checked stores false and unchecked stores true, which
	        	// matches getSyncPeriod checking the switch when the stored flag is false. The
	        	// light font switch below works the same way, and its listener also calls the sync
	        	// update.
	        	editor.putBoolean(SHARED_SYNC_ENABLED, !isChecked);
	        	editor.commit();   
	            SyncUtils.updateSyncAccount( PreferencesActivity.this );
			}
		});
		
		mSwitchLightFont.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
	        	editor.putBoolean(SHARED_USE_LIGHT_FONT, !isChecked);
	        	editor.commit();     
	            SyncUtils.updateSyncAccount( PreferencesActivity.this );
			}
		});
		

		getSyncPeriod();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) { // Respond to the action
														// bar's Up/Home button
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnRateUs:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			 // Uses the market: scheme, so startActivity throws ActivityNotFoundException when no
			 // installed app handles that scheme.
			 intent.setData(Uri.parse("market://details?id=com.veltelix.menote"));
			 startActivity(intent);
			break;
			
		case R.id.btnRemoveNotesFromDevice:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			View view = getLayoutInflater().inflate(R.layout.all_delete_dialog, null);
		
			builder.setView(view);
			
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// With no stored account name, the click does nothing and the dialog stays
					// open. Otherwise every note under that account's notes URI is deleted, and
					// the account's largest_change_ key is removed before the dialog is dismissed.
					String name = mSharedPreferences.getString("selected_account_preference", "");
					if( !"".equals(name)) {
						Uri uri = Uri.parse("content://com.veltelix.provider.NotePad/" + name + "/notes/");
						getContentResolver().delete(uri, null, null);	
						mSharedPreferences.edit().remove("largest_change_" + name).commit();					
						mDialogDeleteAll.dismiss();
					}
				}
			});
			
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialogDeleteAll.dismiss();					
				}
			});
							
			// Kept in a field so that the delete and cancel listeners, which are built before it,
			// can dismiss it when clicked.
			mDialogDeleteAll = builder.create();
			mDialogDeleteAll.show();
		    
			break;
			
		case R.id.sync3:
		case R.id.sync6:
		case R.id.sync12:
			
			// Clicking the option that is already selected skips the preference write and the sync
			// update.
			if( !v.isSelected()) {
				setSyncPeriod(v);
			}
			break;
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	private void setSyncPeriod( View v ) {

		// Clearing all three first leaves only the clicked option selected.
		mSyncTime3.setSelected(false);
		mSyncTime6.setSelected(false);
		mSyncTime12.setSelected(false);

		v.setSelected(true);

		// The 3-hour starting value applies only to a view id outside the three cases.
		int time = SYNC_PERIOD_3;
		
		switch (v.getId()) {
		case R.id.sync3:
			time = SYNC_PERIOD_3;
			break;
		case R.id.sync6:
			time = SYNC_PERIOD_6;
			break;
		case R.id.sync12:
			time = SYNC_PERIOD_12;
			break;
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(SHARED_SYNC_PERIOD, time);
		editor.commit();
		
		SyncUtils.updateSyncAccount( PreferencesActivity.this );
	}

	@SuppressLint("InlinedApi")
	private int getSyncPeriod() {
		
		// Reads the period with a 12-hour default. A stored value that matches none of the
		// constants selects the 3-hour option on screen, but it is returned unchanged.
		int time = mSharedPreferences.getInt(SHARED_SYNC_PERIOD, SYNC_PERIOD_DEFAULT);
		
		boolean syncEnabled = mSharedPreferences.getBoolean(SHARED_SYNC_ENABLED, SYNC_ENABLED_DEFAULT);		
		mSwitchSync.setChecked(!syncEnabled);
		
		boolean useLightFont = mSharedPreferences.getBoolean(SHARED_USE_LIGHT_FONT, USE_LIGHT_FONT_DEFAULT);
		mSwitchLightFont.setChecked(!useLightFont);

		mSyncTime3.setSelected(false);
		mSyncTime6.setSelected(false);
		mSyncTime12.setSelected(false);

		switch (time) {
		case SYNC_PERIOD_3:
			mSyncTime3.setSelected(true);
			break;
		case SYNC_PERIOD_6:
			mSyncTime6.setSelected(true);
			break;
		case SYNC_PERIOD_12:
			mSyncTime12.setSelected(true);
			break;
		default:
			mSyncTime3.setSelected(true);
			break;
		}

		return time;
	}

}

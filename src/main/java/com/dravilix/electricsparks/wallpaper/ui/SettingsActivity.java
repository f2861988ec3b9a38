/*
 * Shows the saved background image and a volume icon matching the stored sound setting. Clicks
 * arriving at onClick either close the screen, flip the sound preference, or open
 * BackgroundDialogFragment. That dialog reports the chosen drawable back through
 * onDialogDoneClick, which stores it and shows it here.
 */
package com.dravilix.electricsparks.wallpaper.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dexati.adclient.Dexati;
import com.dravilix.electricsparks.wallpaper.PreferencesManager;
import com.dravilix.electricsparks.wallpaper.R;

import java.util.Random;

/**
 * Implementing the listener is required, because BackgroundDialogFragment casts its host activity
 * to it in onAttach and throws ClassCastException otherwise.
 */
public class SettingsActivity extends FragmentActivity implements BackgroundDialogFragment.BackgroundChooserDialogListener, View.OnClickListener {
	
	private ImageButton mDelete;
	private ImageButton mVolumeOnOff;
	private ImageView mImgBackground;
	private ProgressDialog mDialog = null;
	
	private boolean isDeleteMode;
	private boolean changed;
	
	
	/** Random number generator */
	private Random gen = new Random();
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		Dexati.initialize(this);

		// Initialize interactive views
		mImgBackground = (ImageView) findViewById(R.id.imageViewActivityAddPhotosBackground);
		
		// Initialize buttons
		mVolumeOnOff = (ImageButton) findViewById(R.id.imagebuttonActivitySettingsVolumeOnOff);

		// Set background
		mImgBackground.setImageResource(PreferencesManager.getBg(this));
		
		// Set volume button
		if (PreferencesManager.getVolumeMode(this)) {
			// The icon is set once from preferences here; afterwards only the volume click case
			// updates it.
			mVolumeOnOff.setImageResource(R.drawable.ic_music_on);
		} else {
			mVolumeOnOff.setImageResource(R.drawable.ic_music_off);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
			// DONE
			case R.id.buttonActivitySettingsDone: {
				finish();
				break;
			}	
			
			// PLAYSOUNDS
			case R.id.imagebuttonActivitySettingsVolumeOnOff: {
				// The current state is read from preferences each time instead of from a field, so
				// the icon and stored flag stay in step: on becomes off and off becomes on.
				if (PreferencesManager.getVolumeMode(this)) {
					mVolumeOnOff.setImageResource(R.drawable.ic_music_off);
					PreferencesManager.setVolumeMode(this, false);
				} else {
					mVolumeOnOff.setImageResource(R.drawable.ic_music_on);
					PreferencesManager.setVolumeMode(this, true);
				}
				
				break;
			} 
			
			// REPLACE BACKGROUND IMAGE
			case R.id.imageButtonChangeBackground: {
				this.showBackgroundDialogue();
				break;
			} 
			
			default: { break; }		
		}

	}
	
	/** Display dialogue to change the background */
    public void showBackgroundDialogue() {       
        DialogFragment dialogFragment = new BackgroundDialogFragment();
        // The dialog is created fresh on each click, and it reads the saved background itself to
        // preselect its page.
        dialogFragment.show(getSupportFragmentManager(), "background");
    }
 
	/**
	 * Receives the drawable id of the last page selected in the dialog. Saving it first means the
	 * next dialog opens on that same page.
	 */
	@Override
	public void onDialogDoneClick(int background) {
		// Push new selection to sharedPreferences
		PreferencesManager.saveBg(this, background);
		// Set new Image
		mImgBackground.setImageResource(background);
		
	}
}

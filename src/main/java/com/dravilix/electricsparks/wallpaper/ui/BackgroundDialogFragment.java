package com.dravilix.electricsparks.wallpaper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dravilix.electricsparks.wallpaper.CirclePageIndicator;
import com.dravilix.electricsparks.wallpaper.PreferencesManager;
import com.dravilix.electricsparks.wallpaper.R;

/**
 * Lets the user swipe through the bundled backgrounds and reports the chosen drawable resource id
 * to the host activity when Done is pressed.
 */
public class BackgroundDialogFragment extends DialogFragment {

	/**
	 * The order of this array sets the page order, and the saved background is matched against it
	 * to pick the starting page.
	 */
	private int[] backgrounds = new int[] {
			R.drawable.shocktouch_bkgd1,
			R.drawable.shocktouch_bkgd2,
			R.drawable.shocktouch_bkgd3, 
			R.drawable.shocktouch_bkgd4,
	};

	/**
	 * This default is replaced in onCreateDialog by the saved preference before the user can press
	 * Done.
	 */
	private int mBackgroundSelected = R.drawable.shocktouch_bkgd1;

	private CirclePageIndicator mIndicator;
	private ViewPager mPager;

	/**
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. The
	 * selected background resource is passed to the host.
	 */
	public interface BackgroundChooserDialogListener {
		public void onDialogDoneClick(int background);
	}

	// Use this instance of the interface to deliver action events
	BackgroundChooserDialogListener mListener;

	/**
	 * The host must implement BackgroundChooserDialogListener, or attaching fails at once with a
	 * message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify the host activity implements the callback interface
		try {
			// Instantiate the BackgroundChooserDialogListener so we can send
			// events to the host
			mListener = (BackgroundChooserDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement BackgroundChooserDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// StyleAlertDialog is used because the AlertDialog constructor that takes a theme is not
		// public.
		final StyleAlertDialog dialogue = new StyleAlertDialog(getActivity(),
				R.style.DialogTheme);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// No parent is passed because the dialog takes this view through setView below.
		View view = inflater.inflate(R.layout.layout_dialog_background, null);

		// Get ViewPager from the layout
		mPager = (ViewPager) view.findViewById(R.id.pager);
		
		// Set the ViewPager's adapter to be the AdapterPager we created
		AdapterPager adapter = new AdapterPager(getActivity(), backgrounds);
		mPager.setAdapter(adapter);

		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        // Set indicator to the position of the saved background
        int bg = PreferencesManager.getBg(getActivity());
    	// If the saved id is not in backgrounds, the index stays 0 but this keeps the saved id, so
    	// pressing Done without swiping returns it unchanged.
    	mBackgroundSelected = bg;
    	int index = 0; 
    	// The loop does not break, so if an id appeared twice the last match would win.
    	for(int i=0; i<backgrounds.length; i++) {
    		if(bg == backgrounds[i]) {
    			index = i;
    		}
    	}
    	mIndicator.setCurrentItem(index); 

		Button done = (Button) view.findViewById(R.id.buttonBackgroundDone);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send the positive button event back to the host activity
				mListener.onDialogDoneClick(mBackgroundSelected);
				dialogue.dismiss();
			}
		});

		// Update background
		mPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					/**
					 * Called when the selected page changes.
					 */
					@Override
					public void onPageSelected(int pos) {
						// pos indexes the same array the adapter shows, so it is within range.
						mBackgroundSelected = backgrounds[pos];
						mIndicator.setCurrentItem(pos);
					}

					/**
					 * Called when the scroll state changes: IDLE, DRAGGING,
					 * SETTLING. IDLE means no pending animation. DRAGGING means
					 * manual scrolling in progress. SETTLING means one final
					 * automatic scroll until a page is completely in place.
					 */
					@Override
					public void onPageScrollStateChanged(int position) {
					}

					/***
					 * This method will be invoked when the current page is
					 * scrolled
					 */
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}
				});

		dialogue.setView(view);

		return dialogue;
	}

	/**
	 * Keeps a reference to the array passed in, so page count and contents follow that array.
	 */
	public class AdapterPager extends PagerAdapter {
		private int[] dataList;
		private Activity mContext;

		// Constructor
		public AdapterPager(Activity act, int[] backgrounds) {
			mContext = act;
			dataList = backgrounds;
		}

		/*
		 * getItem returns the resource ID of the background at index position
		 */
		public int getItem(int pos) {
			return dataList[pos];
		}

		/*
		 * getItemId returns the index position as the item ID
		 */
		public long getItemId(int pos) {
			return pos;
		}

		/*
		 * getCount returns the size of the backgrounds
		 */
		@Override
		public int getCount() {
			return dataList.length;
		}

		/*
		 * Instantiate an image view for the background at position and add it
		 * to the pager
		 */
		@Override
		public Object instantiateItem(View collection, int pos) {

			// Create ImageView
			ImageView foto = new ImageView(mContext);
			// Stretch the image to fill the view
			foto.setScaleType(ScaleType.FIT_XY);
			// Resource
			foto.setImageResource(dataList[pos]);
			// Add the view
			((ViewPager) collection).addView(foto);

			// The page key is the ImageView itself, which is why isViewFromObject compares by
			// identity.
			return foto;
		}

		/*
		 * Remove an instantiated item
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((ImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((ImageView) object);
		}
	}

	/**
	 * Exists only to reach the themed AlertDialog constructor.
	 */
	private class StyleAlertDialog extends AlertDialog {
		protected StyleAlertDialog(Context context, int theme) {
			super(context, theme);
		}
	}

}

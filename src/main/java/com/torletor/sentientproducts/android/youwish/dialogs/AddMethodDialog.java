/*
 * Dialog fragment that lets the user pick one of three add methods: search, scan or manual.
 * onCreateView inflates the layout, loads fonts and three copies of one grow animation, and wires
 * each wrapper layout to the matching Listener callback followed by dismiss. onStart then staggers
 * the grow animations over the three button images and fades in the three labels when a chosen
 * animation ends. setListener must be called before the dialog is shown, because every click and
 * onDestroy call mListener directly.
 */
package com.torletor.sentientproducts.android.youwish.dialogs;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletor.sentientproducts.android.youwish.R;
import com.torletor.sentientproducts.android.youwish.YouWishApplication;

public class AddMethodDialog extends DialogFragment {
	
	/**
	 * The fonts used by the dialog
	 */
	Typeface openSans, black;
	
	/**
	 * The listener for button clicks for managed components
	 */
	Listener mListener;
	
	/**
	 * API reference
	 */
	YouWishApplication app;
	
	/**
	 * Button grow animations
	 */
	protected Animation growSearch, growScan, growManual;
	
	/**
	 * Instruction headline for the dialog
	 */
	protected TextView instruct;
	
	/**
	 * Labels for the buttons
	 */
	protected TextView search, scan, manual;
	
	/**
	 * Clickable wrappers around each button and its label
	 */
	protected LinearLayout linearLayoutManual, linearLayoutScan, linearLayoutSearch;
	
	/**
	 * The buttons. These animate in on dialog start.
	 */
	protected ImageView bSearch, bScan, bManual;
	
	/**
	 * Interpolators
	 */
	protected OvershootInterpolator overshoot;
	protected DecelerateInterpolator decelerate;
	
	/**
	 * Handler
	 */
	protected Handler handler;
	
	/**
	 * Creates the dialog view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Fonts and transparent background
		app = YouWishApplication.getInstance();
		openSans = app.getSansFont();
		black = app.getFontBlack();
		// A ColorDrawable of 0 is fully transparent, so only the layout's own backgrounds show
		// around the buttons.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		// Setup animatable properties
		decelerate = new DecelerateInterpolator();
		overshoot = new OvershootInterpolator(5f);
		// Each button gets its own Animation instance because onStart sets a different start
		// offset on each; one shared instance would make all three grow together.
		growSearch = AnimationUtils.loadAnimation(getActivity(),R.anim.method_button_grow);	
		growScan = AnimationUtils.loadAnimation(getActivity(),R.anim.method_button_grow);
		growManual = AnimationUtils.loadAnimation(getActivity(),R.anim.method_button_grow);
		
		handler = new Handler();
		View v = inflater.inflate(R.layout.dialog_add_methods, container);
		// Removes the title bar; a window feature has to be requested before the dialog's content
		// is set, which happens after this method returns the view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Click handlers go on these wrapper layouts rather than on the image views found below.
		linearLayoutManual = (LinearLayout)v.findViewById(R.id.dialog_button_manual_wrapper);
		linearLayoutScan = (LinearLayout)v.findViewById(R.id.dialog_button_scan_wrapper);
		linearLayoutSearch = (LinearLayout)v.findViewById(R.id.dialog_button_search_wrapper);
		
		instruct = (TextView)v.findViewById(R.id.add_instruction_dialog);
		search = (TextView)v.findViewById(R.id.search_undertag);
		scan = (TextView)v.findViewById(R.id.scan_undertag);
		manual = (TextView)v.findViewById(R.id.manual_undertag);
		
		bManual = (ImageView)v.findViewById(R.id.dialog_button_manual);
		bScan = (ImageView)v.findViewById(R.id.dialog_button_scan);
		bSearch = (ImageView)v.findViewById(R.id.dialog_button_search);

		// Set the typeface
		instruct.setTypeface(openSans);
		search.setTypeface(openSans);
		scan.setTypeface(openSans);
		manual.setTypeface(openSans);

		// Search chosen
		linearLayoutSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is told the choice before dismiss, so onSearch arrives ahead of the
				// onDismissed sent from onDestroy.
				mListener.onSearch();
				dismiss();
			}
		});
	
		// Scan chosen
		linearLayoutScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onScan();
				dismiss();
			}
		});
		
		// Manual entry chosen
		linearLayoutManual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onManual();
				dismiss();
			}
		});
		return v;
	}

	/**
	 * When we start, animate the buttons in, then fade in their labels
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onStart(){
		// DialogFragment shows its dialog in super.onStart, so the animations start on a visible
		// window.
		super.onStart();			
		
		// From API 14 the offsets are 150, 300 and 450 ms and the labels wait for the manual
		// button; below it they are 50, 200 and 350 ms and the labels follow the search button.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			
			// Fade in the labels once the last button has grown
			AnimationListener labelsAfterManualListener = new AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					
					// Each label loads its own fade animation so the three can run at the same
					// time.
					manual.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_search));
					scan.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_search));
					search.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_search));
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
			};
			// All three grow animations load the same resource, so with equal durations the 450 ms
			// offset makes manual end last and the labels appear once every button has grown.
			growManual.setAnimationListener(labelsAfterManualListener);
			growSearch.setStartOffset(150);
			growScan.setStartOffset(300);
			growManual.setStartOffset(450);
			bSearch.startAnimation(growSearch);
			// Only bScan and bManual have their visibility set here; the search image keeps
			// whatever visibility the layout gives it.
			bScan.setVisibility(View.VISIBLE);
			bScan.startAnimation(growScan);
			bManual.setVisibility(View.VISIBLE);
			bManual.startAnimation(growManual);
		}
		else{
			
			// Fade in the labels once the first button has grown
			AnimationListener labelsAfterSearchListener = new AnimationListener(){
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					
					manual.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_dialog_text));
					scan.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_dialog_text));
					search.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_dialog_text));
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
			};
			// With a 50 ms offset search ends first, so the labels start fading about 150 ms
			// before scan and 300 ms before manual finish growing.
			growSearch.setAnimationListener(labelsAfterSearchListener);
			growSearch.setStartOffset(50);
			growScan.setStartOffset(200);
			growManual.setStartOffset(350);
			bSearch.startAnimation(growSearch);
			bScan.setVisibility(View.VISIBLE);
			bScan.startAnimation(growScan);
			bManual.setVisibility(View.VISIBLE);
			bManual.startAnimation(growManual);
		}
	}
	
	@Override
	public void onDestroy() {
		// onDismissed is reported whenever the fragment is destroyed, after a choice's dismiss or
		// any other teardown, so it also follows onSearch, onScan or onManual.
		mListener.onDismissed();
		super.onDestroy();
	}
	
	/**
	 * One callback per add method plus onDismissed; each method callback is immediately followed
	 * by dismissal of the dialog.
	 */
	public interface Listener {
		public void onSearch();
		public void onScan();
		public void onManual();
		public void onDismissed();
	}

	/**
	 * Set the listener that receives the chosen add method.
	 * @param listener
	 */
	public void setListener(Listener listener) {
		// Only one listener is held; a later call replaces the earlier one.
		mListener = listener;
	}
}

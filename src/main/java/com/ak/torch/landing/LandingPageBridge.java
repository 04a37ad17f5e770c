/*
 * Drives the activity that shows an ad landing page. On create it applies window and orientation
 * settings, builds a LandingPageView for the ad key from the intent and loads the intent's url. A
 * later intent reloads the existing view with its url, back keys are routed to the view, and
 * destroy releases the view.
 */
package com.ak.torch.landing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ak.torch.base.actbirdge.AbstractActivityBridge;

public final class LandingPageBridge extends AbstractActivityBridge {

	private LandingPageView view;
	/**
	 * Static, so it holds the last url across all instances and is overwritten by every create and
	 * new intent.
	 */
	private static String linkUrl;

	@Override
	public void onInit(Activity activity) {
		super.onInit(activity);
	}

	@SuppressWarnings("deprecation")
    @SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields -1, whose bits include FLAG_FULLSCREEN, so the window goes
		// fullscreen unless the caller passes flags without it.
		int windowFlag = getActivity().getIntent().getIntExtra("WindowFlags",
				-1);
		if ((windowFlag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// From API 18 the user-portrait mode allows either portrait direction according to the
		// sensor and user settings; older versions use fixed portrait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		linkUrl = getActivity().getIntent().getStringExtra("url");
		String key = getActivity().getIntent().getStringExtra("key");
		view = new LandingPageView(getActivity(), key);
		getActivity().setContentView(view);
		view.loadUrl(linkUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (view != null) {
			view.release();
			view = null;
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Failures here are swallowed, leaving the current page as it is.
		try {
			linkUrl = newIntent.getStringExtra("url");
			if (view != null)
				view.loadUrl(linkUrl);
		} catch (Exception e) {
		}
	}

	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // The back key is always consumed, so the activity never handles it itself; the view acts
	    // only on key up, so the down event is dropped.
	    switch (event.getKeyCode()){
	    case KeyEvent.KEYCODE_BACK:
	        if(event.getAction() == KeyEvent.ACTION_UP){
	            view.handleBackKey();
	        }
	        return true;
	    default:
	        return super.dispatchKeyEvent(event);
	    }
	}
	
	
	
}

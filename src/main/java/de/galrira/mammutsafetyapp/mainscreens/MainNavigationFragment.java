/*
 * Base for the app's main screens. It reads section number, label, back-navigation flag and
 * overlay background id from its arguments, reports the section to the hosting MainActivity on
 * attach, and sends a screen view to Analytics on each resume. When a subclass supplies them, it
 * offers an info overlay through the options menu and a warning screen on forward entry.
 * Subclasses opt in by overriding getInfoOverlayLayoutValue and getWarningScreenValue, which
 * default to null; handleBackPress and setNavigationDrawer are for the host to call.
 */
package de.galrira.mammutsafetyapp.mainscreens;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.galrira.mammutsafetyapp.MainActivity;
import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.navigation.NavigationDrawerFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;
import de.galrira.mammutsafetyapp.overlay.WarningScreenObject;
import de.galrira.mammutsafetyapp.tracking.Analytics;

public abstract class MainNavigationFragment extends Fragment {

	/**
	 * These keys are read from getArguments without a null check in onAttach and
	 * onActivityCreated, so the fragment needs an arguments bundle. A missing int key reads as 0.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	public static final String ARG_SECTION_LABEL = "section_label";
	public static final String ARG_IS_BACK_NAVIGATION = "is_back_navigation";
	public static final String ARG_OVERLAY_BG_ID = "overlay_bg_id";
	
	protected NavigationDrawerFragment navigationDrawer;
	protected ResourceManager resourceManager;
	protected Tracker gaTracker;
	
	protected int overlayBackgroundId;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The options menu is only requested when a subclass supplies an info overlay.
		setHasOptionsMenu(hasInfoOverlay());
		
		overlayBackgroundId = getArguments().getInt(ARG_OVERLAY_BG_ID);
		
		boolean isBackNavigation = getArguments().getBoolean(ARG_IS_BACK_NAVIGATION);
		
		// The warning shows only on forward navigation, and only while doShowAgain allows it.
		// Returning to the screen through back navigation skips it.
		if (hasWarningScreen() && isBackNavigation == false) {
			WarningScreenObject warnScreenObj = getWarningScreenValue();
			
			if (warnScreenObj.doShowAgain(getActivity())) {
				showWarningScreenWithoutTransition();
			} 
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host has to be a MainActivity, or the cast throws ClassCastException. onAttach runs
		// before onActivityCreated and onResume, so gaTracker is set before either uses it.
		resourceManager = new ResourceManager(getActivity());
		((MainActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER), 
				getArguments().getString(ARG_SECTION_LABEL));

		gaTracker = Analytics.getTracker(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		gaTracker.setScreenName(getTrackingName());
		gaTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * If this method returns true the handler assumes full control over
	 * the event, otherwise it'll call super behavior
	 */
	public boolean handleBackPress() {
		return false;
	}
	
	/**
	 * The screen name sent to Analytics, also used as the prefix for the info and warning screen
	 * hits.
	 */
	public abstract String getTrackingName();
	
	public void setNavigationDrawer(NavigationDrawerFragment navigationDrawer) {
		this.navigationDrawer = navigationDrawer;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// only show the action menu if the drawer is closed
		if (navigationDrawer != null && !navigationDrawer.isDrawerOpen()) {
			// If setNavigationDrawer was never called, the info item is never added, even though
			// the menu was requested.
			inflater.inflate(R.menu.info_overlay, menu);
		}
		
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        
        // getInfoOverlayLayoutValue is non-null here, because the menu holding this item is only
        // requested when it is. The overlay is tracked under its own " (Info)" name and slides up
        // while the current activity stays still.
        if (id == R.id.action_info_overlay) {
            gaTracker.setScreenName(getTrackingName() + " (Info)");
            gaTracker.send(new HitBuilders.AppViewBuilder().build());
            
            Intent intent = getInfoOverlayLayoutValue().getIntent(getActivity());
        	startActivity(intent);
        	
        	getActivity().overridePendingTransition(R.anim.activity_push_up_in,
        			R.anim.activity_none);
        	result = true;
        } else {
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
	
	public void changeMenuItem(String fragmentName, int backNavigationTriggerId) {
		((MainActivity) getActivity()).changeMenuItem(fragmentName, backNavigationTriggerId);
	}
	
	public void changeMenuItem(String fragmentName) {
		// 0 is passed on to MainActivity as the back-navigation trigger id.
		changeMenuItem(fragmentName, 0);
	}
	
	public void showWarningScreenWithoutTransition() {
		// An exit animation of 0 leaves the current screen unanimated while the warning fades in.
		showWarningScreen(R.anim.activity_fade_in, 0);
	}
	
	public void showWarningScreen() {
		showWarningScreen(R.anim.activity_push_up_in, android.R.anim.fade_out);
	}
	
	private void showWarningScreen(int animIn, int animOut) {
		// Nothing happens without a warning screen. Each call fetches getWarningScreenValue again,
		// so a subclass may return a new object each time.
		if (hasWarningScreen()) {
            gaTracker.setScreenName(getTrackingName() + " (Hinweis)");
            gaTracker.send(new HitBuilders.AppViewBuilder().build());
            
			WarningScreenObject warnScreenObj = getWarningScreenValue();
						
			Intent intent = warnScreenObj.getIntent(getActivity());
			startActivity(intent);
			
			getActivity().overridePendingTransition(animIn, animOut);
		}
	}
	
	public int getBackgroundDrawableId() {
		return -1;
	}
	
	public InfoOverlayObject getInfoOverlayLayoutValue() {
		return null;
	}
	
	private boolean hasInfoOverlay() {
		return getInfoOverlayLayoutValue() != null;
	}
	
	public WarningScreenObject getWarningScreenValue() {
		return null;
	}
	
	private boolean hasWarningScreen() {
		return getWarningScreenValue() != null;
	}
	
	protected void linkToMenuItem(final View view, final String menuItemClass) {
		// Uses 0 as the back-navigation id.
		this.linkToMenuItem(view, menuItemClass, 0);
	}
	
	protected void linkToMenuItem(final View view, final String menuItemClass, final int backNavID) {
		// The class name and id are captured when the link is made and passed to changeMenuItem on
		// each click.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMenuItem(menuItemClass, backNavID);
			}
		});
	}
	
}

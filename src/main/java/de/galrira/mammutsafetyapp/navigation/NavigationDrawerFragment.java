package de.galrira.mammutsafetyapp.navigation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import de.galrira.mammutsafetyapp.R;

/**
 * The drawer's list of MainMenuModel items. Keeps the shown item and the items shown before it,
 * so that back navigation can walk back step by step.
 */
public class NavigationDrawerFragment extends Fragment {

	/** Implemented by the activity hosting this fragment. */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, MainMenuModel.MenuItem menuItem,
				int subItemPosition, boolean isBackNavigation);

		void onNavigationDrawerItemReselected(int position, MainMenuModel.MenuItem menuItem,
				int subItemPosition);

		void onDrawerSlide(float percentage);
	}

	private final MainMenuModel menuModel = new MainMenuModel();

	/** previously shown items as {position, sub item}, the last one on top */
	private final ArrayList<int[]> history = new ArrayList<int[]>();

	private NavigationDrawerCallbacks callbacks;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private View fragmentContainerView;

	private int currentPosition = -1;
	private int currentSubItem = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start with home
		selectItem(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawerListView = new ListView(getActivity());
		drawerListView.setBackgroundColor(getResources().getColor(R.color.mammut_white));
		// the action bar lies over the content, so the list starts below it
		TypedValue actionBarSize = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true);
		drawerListView.setPadding(0, TypedValue.complexToDimensionPixelSize(actionBarSize.data,
				getResources().getDisplayMetrics()), 0, 0);
		drawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerListView.setAdapter(new NavigationListAdapter(getActivity(), menuModel));
		drawerListView.setItemChecked(currentPosition, true);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == currentPosition) {
					reselectItem(position, 0);
				} else {
					selectItem(position, 0);
				}
			}
		});
		return drawerListView;
	}

	/**
	 * Hooks the drawer up with the action bar's home icon.
	 *
	 * @param fragmentId the id of this fragment in the activity's layout
	 * @param drawerLayout the layout holding the drawer
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (callbacks != null) {
					callbacks.onDrawerSlide(slideOffset);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
		// the home icon reaches onOptionsItemSelected only with an options menu
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the item with the given tag
	 *
	 * @param tag the tag of a MainMenuModel item
	 * @param subItem zero based position of the item's sub screen
	 */
	public void selectItemByTag(String tag, int subItem) {
		selectItem(menuModel.getItemPositionByTag(tag), subItem);
	}

	/**
	 * Goes back to the item shown before the current one.
	 *
	 * @return false if no item was shown before
	 */
	public boolean selectLastItem() {
		if (history.isEmpty()) {
			return false;
		}
		int[] last = history.remove(history.size() - 1);
		showItem(last[0], last[1], true);
		return true;
	}

	public void openDrawer() {
		drawerLayout.openDrawer(fragmentContainerView);
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	private void selectItem(int position, int subItem) {
		if (position == currentPosition && subItem == currentSubItem) {
			reselectItem(position, subItem);
			return;
		}
		if (currentPosition >= 0) {
			history.add(new int[] {currentPosition, currentSubItem});
		}
		showItem(position, subItem, false);
	}

	/** shows the current item anew, a list tap shows its main screen */
	private void reselectItem(int position, int subItem) {
		if (subItem != currentSubItem) {
			history.add(new int[] {currentPosition, currentSubItem});
			currentSubItem = subItem;
		}
		closeDrawer();
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemReselected(position, menuModel.getItemAt(position),
					subItem);
		}
	}

	private void showItem(int position, int subItem, boolean isBackNavigation) {
		currentPosition = position;
		currentSubItem = subItem;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		closeDrawer();
		if (callbacks != null) {
			callbacks.onNavigationDrawerItemSelected(position, menuModel.getItemAt(position),
					subItem, isBackNavigation);
		}
	}

	private void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(fragmentContainerView);
		}
	}
}

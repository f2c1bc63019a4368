package de.galrira.mammutsafetyapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.navigation.NavigationDrawerFragment;
import de.galrira.mammutsafetyapp.teaser.AbstractTeaserActivity;
import de.galrira.mammutsafetyapp.teaser.AlpineSchoolTeaserActivity;
import de.galrira.mammutsafetyapp.teaser.DynamicTeaserActivity;
import de.galrira.mammutsafetyapp.teaser.TeaserDownloadTask;
import de.galrira.mammutsafetyapp.teaser.UeppaActivity;
import de.galrira.mammutsafetyapp.teaser.db.TeaserDbHelper;
import de.galrira.mammutsafetyapp.teaser.types.AlpineSchoolTeaser;
import de.galrira.mammutsafetyapp.teaser.types.DynamicTeaser;
import de.galrira.mammutsafetyapp.teaser.types.Teaser;
import de.galrira.mammutsafetyapp.teaser.types.UeppaTeaser;

/**
 * Hosts every top-level screen in R.id.container under the tag "latest". Every fragment placed
 * there must be a MainNavigationFragment, because onBackPressed casts it.
 */
public class MainActivity extends Activity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, TeaserDownloadTask.OnTaskCompletedListener  {
	
	private static final String TAG = "MainActivity";
	private static final String TAG_LATEST_FRAGMENT = "latest";
	
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment navigationDrawerFragment;
	
	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence title;

	/**
	 * used to fade actionbar background
	 */
	private ActionBarBackground actionBarBackground;

	/** showActionbar is set to false only if current fragment is home section */
	private boolean showActionBar = false ;
	
	private ImageView bgOld;
	private ImageView bgNew;
	private Animation bgFadeInAnimation;
	//set the bg to be loaded. used if bg is instantiated after bg is changed
	private int startupBgId = R.drawable.bg_splash_home;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ResourceManager(this).changeToLastSelectedLanguage();
		setContentView(R.layout.activity_main);

		// used for changing title (when opening and closing drawer) and for reselecting the item
		title = getTitle();
		
		// Two stacked images cross-fade the background: bgOld holds the previous picture while
		// bgNew fades in on top of it.
		bgOld = (ImageView)findViewById(R.id.bg_old);
		bgNew = (ImageView)findViewById(R.id.bg_new);
		
		// load the startup background if background was defined before onCreate is called
		bgNew.setImageDrawable(getResources().getDrawable(startupBgId));
		bgNew.setVisibility(View.VISIBLE);
		
		navigationDrawerFragment = (NavigationDrawerFragment)
				getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the navigation drawer.
		navigationDrawerFragment.setUp(
				R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        int actionBarBgColor = getResources().getColor(R.color.mammut_white_transparent);
        long actionBarAnimationTime =
                getResources().getInteger(R.dimen.animation_time_fade_actionbar);
        actionBarBackground =
                new ActionBarBackground(actionBarBgColor, actionBarAnimationTime, getActionBar());

		// One runnable is reused for every fade instead of allocating a new one per animation.
		final Runnable resetLayerTypeRunnable = new Runnable() {
			public void run() {
				bgNew.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		};
		
		// fade bg
		bgFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_bg_fade_in);
		bgFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				bgOld.setVisibility(View.GONE);
				//make sure to clear layertype after the rendering
				//of the current layer has been done
				bgNew.post(resetLayerTypeRunnable);
				bgNew.setVisibility(View.VISIBLE);
			}
		});

		// Loads the teaser in the background; onTeaserLoaded opens its screen.
		new TeaserDownloadTask(new ResourceManager(this), this, this).execute(
				getString(R.string.teaser_server_url),
				getString(R.string.teaser_server_user), getString(R.string.teaser_server_password));
	}

	/**
	 * Opens the screen of a loaded teaser unless its id is forbidden (the empty teaser always is).
	 */
	@Override
	public void onTeaserLoaded(Teaser teaser, int millis) {
		TeaserDbHelper dbHelper = new TeaserDbHelper(this);
		boolean forbidden = dbHelper.isForbidden(teaser.getId());
		dbHelper.close();
		if (forbidden) {
			return;
		}

		Class<?> screen = null;
		if (teaser instanceof UeppaTeaser) {
			if (UeppaActivity.isUeppaAvailable() && !UeppaActivity.isUeppaInstalled(this)) {
				screen = UeppaActivity.class;
			}
		} else if (teaser instanceof AlpineSchoolTeaser) {
			screen = AlpineSchoolTeaserActivity.class;
		} else if (teaser instanceof DynamicTeaser) {
			screen = DynamicTeaserActivity.class;
		}
		if (screen != null) {
			Intent intent = new Intent(this, screen);
			intent.putExtra(AbstractTeaserActivity.EXTRA_TEASER, teaser);
			startActivity(intent);
		}
	}
	
	/**
	 * call this method to change selected item in the navigation drawer
	 *
	 * @param tag identifier of top level menu item
	 * @param subItemNumber zero based integer identifying sub level item in navigation drawer
	 */
	public void changeMenuItem(String tag, int subItemNumber) {
        navigationDrawerFragment.selectItemByTag(tag, subItemNumber);
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position,
			MainMenuModel.MenuItem menuItem,
                                               int subItemPosition,
                                               boolean isBackNavigation) {
		
		// Back navigation mirrors the forward slide: forward enters from the right and leaves to
		// the left, back enters from the left and leaves to the right.
		int inAnimationId = 0;
        if (isBackNavigation) inAnimationId = R.anim.fragment_slide_in_from_left;
        else inAnimationId = R.anim.fragment_slide_in_from_right;

        int outAnimationId = 0;
		if (isBackNavigation) {
			outAnimationId = R.anim.fragment_slide_out_to_right;
		} else {
			outAnimationId = R.anim.fragment_slide_out_to_left;
		}
		
		changeFragment(position, menuItem, subItemPosition, inAnimationId, outAnimationId, isBackNavigation);
	}

    @Override
    public void onNavigationDrawerItemReselected(
            int position, MainMenuModel.MenuItem menuItem, int subItemPosition) {
        //no animation. back navigation flag can be anything although user already is where
        //he wants to be
        changeFragment(position, menuItem, subItemPosition, 0, 0, false);
    }

    /**
     * change fragment to the selected fragment
     * @param position
     * @param menuItem
     * @param subItemPosition
     * @param inAnimationId 0 if no animation
     * @param outAnimationId 0 if no animation
     * @param isBackNavigation fragment could be told to behave differently, knowing that it's
     *                         on the back navigation stack
     */
    private void changeFragment(int position,
                                MainMenuModel.MenuItem menuItem,
                                int subItemPosition,
                                int inAnimationId,
                                int outAnimationId,
                                boolean isBackNavigation) {
        // The fragment class is created by reflection, so it needs an accessible no-arg
        // constructor. If that fails, the error is rethrown unchecked and the cause is dropped.
        FragmentManager fragmentManager = getFragmentManager();

        MainNavigationFragment currentFragment;
        try {
            currentFragment = menuItem.getFragmentClassAtPosition(subItemPosition).newInstance();
            currentFragment.setNavigationDrawer(navigationDrawerFragment);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("could not replace main navigation fragment");
        }

        // -1 means the fragment brings no background of its own.
        int backgroundId = currentFragment.getBackgroundDrawableId();
        //if fragment doesn't have bg different from top level item bg
        //then use bg of top level item
        if (backgroundId == -1) {
            backgroundId = menuItem.getBgId();
        }
        // The background starts changing before the fragment transaction is committed, so the fade
        // runs alongside the slide.
        animateBackground(backgroundId);

        // The fragment reads these keys by name, so they must match on both sides.
        Bundle args = new Bundle();
        args.putString(MainNavigationFragment.ARG_SECTION_LABEL,
                getString(menuItem.getLabelId()));
        args.putInt(MainNavigationFragment.ARG_SECTION_NUMBER, position);
        args.putInt(MainNavigationFragment.ARG_OVERLAY_BG_ID,
                menuItem.getOverlayBgId());
        args.putBoolean(MainNavigationFragment.ARG_IS_BACK_NAVIGATION, isBackNavigation);
        currentFragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom animations are set only when both ids are non-zero. A reselection passes 0, 0 and
        // swaps instantly.
        if (inAnimationId != 0 && outAnimationId != 0 && navigationDrawerFragment != null) {
            transaction.setCustomAnimations(inAnimationId, outAnimationId);
        }
        // The fixed tag means the next replace overwrites the lookup. findFragmentByTag always
        // returns the screen shown last.
        transaction.replace(R.id.container, currentFragment, TAG_LATEST_FRAGMENT);
        transaction.commit();
    }

	@Override
	public void onBackPressed() {
		// The back press falls through in order: the fragment handles it, otherwise the drawer
		// goes back to the last item, and only if neither acts does the activity finish.
		Fragment currentFragment = 
				getFragmentManager().findFragmentByTag(TAG_LATEST_FRAGMENT);
		//current fragment has taken care of back button by itself
		//or navigation has changed to last selected item in navigation drawer
		if (!((MainNavigationFragment)currentFragment).handleBackPress() 
				&& !navigationDrawerFragment.selectLastItem()) {
			finish();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            navigationDrawerFragment.openDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * called by fragments after attached. shows or hides the actionbar
	 * background and sets the title accordingly
	 *
	 * @param number position of fragment in bottom level menu
	 */
	public void onSectionAttached(int number, String menuItemTitle) {
		//make sure actionbar will be hidden on onDrawerSlide
		showActionBar = number != 0;

        // Null until onCreate has built the background, so a fragment attaching earlier only
        // records showActionBar.
        if (this.actionBarBackground != null) {
            if (showActionBar) {
                actionBarBackground.fadeIn();
                title = menuItemTitle;
            } else {
                actionBarBackground.fadeOut();
                title = "";
            }
        }

		if (this.navigationDrawerFragment != null &&
				!navigationDrawerFragment.isDrawerOpen()) {
			restoreActionBar();
		}
	}
	
	/**
	 * resets navigation mode and title of the actionbar
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	/**
	 * animate the background
	 * @param newBackgroundId new background that will become visible
	 */
	private void animateBackground(int newBackgroundId) {
		
		// bgOld is null only before onCreate has found the views. The id is stored then and loaded
		// as the first image in onCreate.
		if (bgOld == null) {
			startupBgId = newBackgroundId;
		} else {
			
			// The current picture moves to bgOld, which stays visible underneath until the fade-in
			// ends and hides it.
			bgOld.setImageDrawable(bgNew.getDrawable());
			bgOld.setVisibility(View.VISIBLE);
			bgNew.setVisibility(View.GONE);
			bgNew.setImageResource(newBackgroundId);
			
			//hardware acceleration needed for alpha animation on bg
			//second param is the paint (bg has no paint)
			bgNew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			bgNew.startAnimation(bgFadeInAnimation);
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The home menu and the section title are shown only while the drawer is closed.
		if (!navigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.home, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDrawerSlide(float percentage) {
		//show actionbar
		if (!showActionBar) {
			// Only on the home screen, where the bar is otherwise hidden: slide 0..1 maps to alpha
			// 0..255. For example, 0.5 gives 127.
			actionBarBackground.setAlpha((int) (255.0f * percentage));

			//only fade title out
			if (percentage < 1 && title.length() > 0) {
				title = "";
				restoreActionBar();
			} else if (percentage == 1) {
				title = getString(R.string.app_name);
				restoreActionBar();
			}
		}
	}
}

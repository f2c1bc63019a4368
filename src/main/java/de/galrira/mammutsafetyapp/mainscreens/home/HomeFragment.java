/*
 * Builds the home screen: it inflates the home layout and looks up the circle teaser fragment that
 * this inflation places in the fragment manager. It then gives each of the teaser's three sectors
 * a listener that switches the main menu to the matching item tag. Three further buttons in the
 * layout are linked to menu items through linkToMenuItem.
 */
package de.galrira.mammutsafetyapp.mainscreens.home;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

public class HomeFragment extends MainNavigationFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private HomeCircleTeaserFragment circleTeaser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_home, container, false);

        FragmentManager fm = getFragmentManager();
        // The lookup comes only after the inflate above, which is what creates the teaser.
        circleTeaser = (HomeCircleTeaserFragment) fm.findFragmentById(R.id.home_circleteaser);

        // These setters reach the teaser's buttons, so they rely on the teaser's own onCreateView
        // having run during that inflate.
        circleTeaser.setBulletinsButtonListener(new TeaserButtonClickListener(MainMenuModel.TAG_BULLETINS));
        circleTeaser.setSosButtonListener(new TeaserButtonClickListener(MainMenuModel.TAG_SOS));
        circleTeaser.setRiskcheckButtonListener(new TeaserButtonClickListener(MainMenuModel.TAG_RISKCHECK));

        linkToMenuItem(rootView.findViewById(R.id.button_compass), MainMenuModel.TAG_COMPASS);
        linkToMenuItem(rootView.findViewById(R.id.button_altimeter), MainMenuModel.TAG_ALTIMETER);
        linkToMenuItem(rootView.findViewById(R.id.button_slopefinder), MainMenuModel.TAG_SLOPEFINDER);

        return rootView;
    }

    @Override
    public String getTrackingName() {
        return "Home";
    }


    // EVENT HANDLERS

    private class TeaserButtonClickListener implements View.OnClickListener {
        private String menuItemTag;

        public TeaserButtonClickListener(String _menuItemTag) {
            menuItemTag = _menuItemTag;
        }

        @Override
        public void onClick(View view) {
            // Each instance carries one tag, so the three sectors share this class yet open
            // different menu items.
            changeMenuItem(menuItemTag);
        }
    }
}

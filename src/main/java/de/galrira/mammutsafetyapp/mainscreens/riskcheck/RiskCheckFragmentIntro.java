/*
 * Shows the risk-check start screen, whose continue button leads on to the next step and whose
 * warning button opens a warning screen built from getWarningScreenValue.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.WarningScreenObject;

public class RiskCheckFragmentIntro extends MainNavigationFragment {

    /**
     * Preference key handed to the warning screen object together with the warning text; this
     * class itself never reads or writes it.
     */
    private static final String PREF_WARNING_SCREEN_DISABLED = "riskcheck_warning_screen_disabled";

    private ImageButton warningButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_riskcheck_intro, container, false);

        warningButton = (ImageButton) rootView.findViewById(R.id.button_warning);

        // Passes index 1; the continue buttons of the danger-level, exposure and slope screens
        // pass 2, 3 and 4 in turn.
        linkToMenuItem(rootView.findViewById(R.id.button_continue), MainMenuModel.TAG_RISKCHECK, 1);

        warningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningScreen();
            }
        });


        return rootView;
    }

    @Override
    public WarningScreenObject getWarningScreenValue() {
        return new WarningScreenObject(getString(R.string.riskcheck_warning), PREF_WARNING_SCREEN_DISABLED, overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Riskcheck";
    }
}

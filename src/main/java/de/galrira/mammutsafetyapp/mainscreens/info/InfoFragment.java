/*
 * Info screen of the main navigation: its content view is built anew on each onCreateView and is
 * reported to tracking as "Info".
 */
package de.galrira.mammutsafetyapp.mainscreens.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.dynamicview.DynamicView;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;

/**
 * Shows the info content by placing a DynamicView, built from a raw layout resource, into the
 * info container.
 */
public class InfoFragment extends MainNavigationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_main_info, container, false);

        FrameLayout infoContainer = (FrameLayout) root.findViewById(R.id.info_container);

        // A new DynamicView is made on every onCreateView, so a recreated view rebuilds its
        // content from R.raw.layout_info_main.
        DynamicView dynamicView = new DynamicView(getActivity(), R.raw.layout_info_main);
        infoContainer.addView(dynamicView);

        return root;
    }

    @Override
    public String getTrackingName() {
        return "Info";
    }
}

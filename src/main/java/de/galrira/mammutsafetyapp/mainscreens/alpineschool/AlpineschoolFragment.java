/*
 * Builds a main-navigation screen: it inflates a container layout, fills its info container with a
 * DynamicView built from a raw layout resource, and reports "Alpine School" as its tracking name.
 */
package de.galrira.mammutsafetyapp.mainscreens.alpineschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.dynamicview.DynamicView;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;

public class AlpineschoolFragment extends MainNavigationFragment {

    private static final String TAG = "AlpineschoolFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_alipneschool, container, false);

        FrameLayout infoContainer = (FrameLayout) root.findViewById(R.id.info_container);

        // The content comes from the raw resource rather than from the XML layout, and it is added
        // as the container's only child.
        DynamicView dynamicView = new DynamicView(getActivity(), R.raw.layout_alpineschool_main);
        infoContainer.addView(dynamicView);

        return root;
    }

    @Override
    public String getTrackingName() {
        return "Alpine School";
    }
}

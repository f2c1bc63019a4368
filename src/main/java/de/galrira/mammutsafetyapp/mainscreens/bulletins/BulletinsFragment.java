/*
 * Presents a fixed list of regional entries, each pairing a label string, an icon drawable and a
 * URL string resource, and opens the tapped entry's URL. onCreateView wraps the list with a
 * non-selectable header and a spacer footer, then binds listItems through IconAndTextListAdapter.
 * onItemClick maps the clicked row back into the same array by subtracting the header count, so
 * the array order and the adapter order must stay identical. The fragment also hands its base
 * class an info overlay description and a tracking name.
 */
package de.galrira.mammutsafetyapp.mainscreens.bulletins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;
import de.galrira.mammutsafetyapp.helper.style.IconAndTextListAdapter;
import de.galrira.mammutsafetyapp.helper.style.IconAndTextListItemInterface;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

/**
 * overview over all the bulletins
 */
public class BulletinsFragment extends MainNavigationFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "BulletinsFragment";
    private ListView bulletinsListView;

    /**
     * Array order is the display order and also the index used by onItemClick. BulletinItem is a
     * non-static inner class, so each fragment instance builds its own set of entries.
     */
    BulletinItem[] listItems = {
            new BulletinItem(R.string.bulletins_label_ch, R.drawable.ic_lang_ch, R.string.bulletins_url_ch),
            new BulletinItem(R.string.bulletins_label_at, R.drawable.ic_lang_au, R.string.bulletins_url_at),
            new BulletinItem(R.string.bulletins_label_de, R.drawable.ic_lang_de, R.string.bulletins_url_de),
            new BulletinItem(R.string.bulletins_label_ca, R.drawable.ic_bull_can, R.string.bulletins_url_ca),
            new BulletinItem(R.string.bulletins_label_cz, R.drawable.ic_bull_tch, R.string.bulletins_url_cz),
            new BulletinItem(R.string.bulletins_label_fr, R.drawable.ic_lang_fra, R.string.bulletins_url_fr),
            new BulletinItem(R.string.bulletins_label_it, R.drawable.ic_lang_ita, R.string.bulletins_url_it),
            new BulletinItem(R.string.bulletins_label_nz, R.drawable.ic_bull_neusee, R.string.bulletins_url_nz),
            new BulletinItem(R.string.bulletins_label_no, R.drawable.ic_bull_nor, R.string.bulletins_url_no),
            new BulletinItem(R.string.bulletins_label_pl, R.drawable.ic_bull_pol, R.string.bulletins_url_pl),
            new BulletinItem(R.string.bulletins_label_ro, R.drawable.ic_bull_rum, R.string.bulletins_url_ro),
            new BulletinItem(R.string.bulletins_label_uk, R.drawable.ic_bull_scot, R.string.bulletins_url_uk),
            new BulletinItem(R.string.bulletins_label_sk, R.drawable.ic_bull_slowak, R.string.bulletins_url_sk),
            new BulletinItem(R.string.bulletins_label_si, R.drawable.ic_bull_slowe, R.string.bulletins_url_si),
            new BulletinItem(R.string.bulletins_label_es, R.drawable.ic_lang_esp, R.string.bulletins_url_es),
            new BulletinItem(R.string.bulletins_label_us, R.drawable.ic_bull_usa, R.string.bulletins_url_us)
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BulletinsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_bulletins, container, false);

        // initialize the listview
        bulletinsListView = (ListView) rootView.findViewById(R.id.bulletins_list);

        // set the headerview
        View listHeaderView = inflater.inflate(R.layout.bulletins_list_header, null);
        // Marked not selectable so header taps are not reported as item clicks. The header still
        // takes list position 0, which onItemClick has to account for.
        bulletinsListView.addHeaderView(listHeaderView, null, false);

        // set a footerview with a little space - otherwise it looks cramped
        View listFooterView = new View(getActivity());
        // Footer height comes from the vertical margin dimension, converted to pixels.
        listFooterView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
        // Also not selectable, so only real entries reach onItemClick and their positions stay
        // inside listItems.
        bulletinsListView.addFooterView(listFooterView, null, false);

        // listen to clicks
        bulletinsListView.setOnItemClickListener(this);

        // set the data
        bulletinsListView.setAdapter(new IconAndTextListAdapter(getActivity(), listItems, R.layout.bulletins_list_item));

        return rootView;
    }

    /**
     * take us where we want to be!
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include the header rows. With one header, tapping the first entry
        // gives position 1 and itemIndex 0.
        int itemIndex = position - bulletinsListView.getHeaderViewsCount();
        // The stored value is a string resource id; getString below resolves it to the URL text
        // before NavigationHelper opens it.
        int urlId = listItems[itemIndex].getUrlId();
        NavigationHelper.linkToUrl(getActivity(), getString(urlId));
    }


    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        // overlayBackgroundId is inherited from MainNavigationFragment.
        return new InfoOverlayObject(R.string.bulletins_overlay_headline, R.raw.layout_bulletins_info, overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Bulletins";
    }

    /**
     * Holds three resource ids that are set once in the constructor. The adapter reads the label
     * and icon through IconAndTextListItemInterface, and onItemClick reads the URL id.
     */
    public class BulletinItem implements IconAndTextListItemInterface {
        private int labelId;
        private int iconId;
        private int urlId;

        public BulletinItem(int labelId, int iconId, int urlId){
            this.labelId = labelId;
            this.iconId = iconId;
            this.urlId = urlId;
        }

            @Override
        public int getLabelId() {
            return labelId;
        }

            @Override
        public int getIconId() {
            return iconId;
        }

        public int getUrlId() {
            return urlId;
        }
    }
}

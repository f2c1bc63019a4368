package de.galrira.mammutsafetyapp.mainscreens.languages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;
import de.galrira.mammutsafetyapp.helper.style.IconAndTextListAdapter;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;

import java.util.Locale;

public class LanguagesFragment extends MainNavigationFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = LanguagesFragment.class.getSimpleName();

    private ListView languageListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_languages, container, false);
        languageListView = (ListView) rootView.findViewById(R.id.lst_languages);

        // adding a header and footer to the ListView
        // adds a bit of padding to the ends of the list

        // we have a special header for the language list
        View header = inflater.inflate(R.layout.languages_list_header, null);
        // The header is passed as not selectable, so list positions are offset by the header
        // count.
        languageListView.addHeaderView(header, null, false);

        // and a bit of padding on the bottom of the list
        View footer = new View(getActivity());
        footer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
        // The footer is also not selectable, so a click never maps past the end of ITEMS.
        languageListView.addFooterView(footer, null, false);

        languageListView.setOnItemClickListener(this);
        languageListView.setAdapter(new IconAndTextListAdapter(getActivity(),
                LanguagesModel.ITEMS,
                R.layout.languages_list_item));

        setCurrentLanguageActive();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header. For example, with one header, position 3 maps to ITEMS[2].
        Locale selectedLocale = LanguagesModel.ITEMS[position - languageListView.getHeaderViewsCount()].getLocale();

        resourceManager.changeLanguage(selectedLocale);

        // Leaves the screen once the language has been changed.
        NavigationHelper.triggerBackPress(getActivity());
    }

    /**
     * Marks the currently used language in the ListView
     */
    private void setCurrentLanguageActive() {
        Locale locale = resourceManager.getCurrentLanguage();
        int currentPosition = getLanguageItemPositionByLocale(locale);

        languageListView.setItemChecked(currentPosition, true);
    }

    /**
     * Returns the position of the LanguageItem by locale from the list
     * of languages
     *
     * @param locale the locale to fetch
     * @return int position of the locale in the ListView
     */
    private int getLanguageItemPositionByLocale(Locale locale) {
        for(int i=0; i< LanguagesModel.ITEMS.length; i++) {
            // Matching on the display language ignores region, so any region variant matches its
            // base language.
            if (LanguagesModel.ITEMS[i].getLocale().getDisplayLanguage().equals(locale.getDisplayLanguage())) {
                return languageListView.getHeaderViewsCount() + i;
            }
        }

        // When no language matches, the first item is marked.
        return languageListView.getHeaderViewsCount();
    }

    @Override
    public String getTrackingName() {
        return "Sprachen";
    }
}

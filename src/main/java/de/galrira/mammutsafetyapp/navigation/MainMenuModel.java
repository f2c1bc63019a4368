/*
 * Defines the navigation drawer's entries as a fixed array of menu items. Each item bundles a tag,
 * a label and icon resource, page and overlay background resources, and the fragment classes to
 * load. Null entries in the array stand for dividers, so positions count dividers too, and the
 * list adapter and the tag lookup share these same indices. A multi-step screen such as the risk
 * check lists several fragment classes in order, and the first of them is the main one.
 */
package de.galrira.mammutsafetyapp.navigation;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.mainscreens.alpineschool.AlpineschoolFragment;
import de.galrira.mammutsafetyapp.mainscreens.altimeter.AltimeterFragment;
import de.galrira.mammutsafetyapp.mainscreens.bulletins.BulletinsFragment;
import de.galrira.mammutsafetyapp.mainscreens.compass.CompassFragment;
import de.galrira.mammutsafetyapp.mainscreens.equipment.EquipmentFragment;
import de.galrira.mammutsafetyapp.mainscreens.home.HomeFragment;
import de.galrira.mammutsafetyapp.mainscreens.info.InfoFragment;
import de.galrira.mammutsafetyapp.mainscreens.languages.LanguagesFragment;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentAvalanches;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentExposition;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentIntro;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentResult;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentSlope;
import de.galrira.mammutsafetyapp.mainscreens.slopefinder.SlopeFinderFragment;
import de.galrira.mammutsafetyapp.mainscreens.sos.SosFragment;

public class MainMenuModel {

	/** Tags identifying the menu items */
	public static final String TAG_HOME = "home";
	/**
	 * Tags must differ from each other: getItemPositionByTag returns the first match, so a
	 * duplicate tag would hide every later item that carries it.
	 */
	public static final String TAG_SOS = "sos";
	public static final String TAG_BULLETINS = "bulletins";
	public static final String TAG_RISKCHECK = "riskcheck";
	public static final String TAG_SLOPEFINDER = "slopefinder";	
	public static final String TAG_COMPASS = "compass";
	public static final String TAG_ALTIMETER = "altimeter";
	public static final String TAG_EQUIPMENT = "equipment";
	public static final String TAG_ALPINESCHOOL = "alpineschool";	
	public static final String TAG_LANGUAGES = "languages";
	public static final String TAG_INFO = "info";
	
	/** List of all menu items, null entries are dividers */
	private final MenuItem[] ITEMS = new MenuItem[] {
			new MenuItem(TAG_HOME, R.string.menu_item_home, R.drawable.ic_nav_home, R.drawable.bg_splash_home, R.drawable.bg_splash_home, HomeFragment.class),
			null,
			new MenuItem(TAG_SOS, R.string.menu_item_sos, R.drawable.ic_nav_sos, R.drawable.bg_sos, R.drawable.bg_sos_layer, SosFragment.class),
			new MenuItem(TAG_BULLETINS, R.string.menu_item_bulletins, R.drawable.ic_nav_bulletins, R.drawable.bg_bulletins, R.drawable.bg_bulletins_layer, BulletinsFragment.class),
			new MenuItem(TAG_RISKCHECK, R.string.menu_item_riskcheck, R.drawable.ic_nav_riskcheck, R.drawable.bg_riskcheck_stufen_neigungs_layer, R.drawable.bg_riskcheck_stufen_neigungs_layer, new Class[] {RiskCheckFragmentIntro.class, 
					RiskCheckFragmentAvalanches.class, RiskCheckFragmentExposition.class, RiskCheckFragmentSlope.class, RiskCheckFragmentResult.class}),
			null,
			new MenuItem(TAG_SLOPEFINDER, R.string.menu_item_slopefinder, R.drawable.ic_nav_slopefinder, R.drawable.bg_riskcheck_ergebnis_neigungsmesser, R.drawable.bg_riskcheck_stufen_neigungs_layer, SlopeFinderFragment.class),
			new MenuItem(TAG_COMPASS, R.string.menu_item_compass, R.drawable.ic_nav_compass, R.drawable.bg_kompass, R.drawable.bg_kompass_layer, CompassFragment.class),
			new MenuItem(TAG_ALTIMETER, R.string.menu_item_altimeter, R.drawable.ic_nav_altimeter, R.drawable.bg_hoehenmesser, R.drawable.bg_hoehenmesser_layer, AltimeterFragment.class),
			null,
			new MenuItem(TAG_EQUIPMENT, R.string.menu_item_equipment, R.drawable.ic_nav_equipment, R.drawable.bg_meta, R.drawable.bg_meta, EquipmentFragment.class),
			new MenuItem(TAG_ALPINESCHOOL, R.string.menu_item_alpineschool, R.drawable.ic_alpineschool, R.drawable.bg_meta, R.drawable.bg_meta, AlpineschoolFragment.class),
			new MenuItem(TAG_LANGUAGES, R.string.menu_item_languages, R.drawable.ic_nav_languages, R.drawable.bg_meta, R.drawable.bg_meta, LanguagesFragment.class),
			new MenuItem(TAG_INFO, R.string.menu_item_info, R.drawable.ic_nav_about, R.drawable.bg_about_teaser, R.drawable.bg_about_teaser, InfoFragment.class)};



    /** Model for menu items */
    public class MenuItem {
    	
    	/** Unique identifier */
    	private String tag;
    	
    	/** Label or description to display on the navigation */
    	private int labelId;
    	
    	/** Icon to dislay on the navigation */
    	private int iconId;
    	
    	/** Background image to show on the page */
    	private int bgId;

    	/** Background for layer to show on the page */
    	private int overlayBgId;

    	/** Fragment classes that will be loaded, the first one is the main fragment */
    	private Class<? extends MainNavigationFragment>[] fragmentClasses;
    	
    	/**
    	 * Wraps the single class in a one-element array, so getMainFragmentClass and
    	 * getFragmentClassAtPosition(0) both return it, and any other position throws
    	 * ArrayIndexOutOfBoundsException.
    	 */
    	public MenuItem(String tag, int labelId, int iconId, int bgId, int overlayBgId, Class<? extends MainNavigationFragment> mainFragmentClass) {
    		this(tag, labelId, iconId, bgId, overlayBgId, new Class[] {mainFragmentClass} );
    	}

    	/**
    	 * Stores the array as passed, without copying it. The array must hold at least one class,
    	 * because getMainFragmentClass reads index 0. MenuItem is a non-static inner class, so it
    	 * can only be built through an enclosing MainMenuModel.
    	 */
    	public MenuItem(String tag, int labelId, int iconId, int bgId, int overlayBgId, Class<? extends MainNavigationFragment>[] fragmentClasses) {
    		this.tag = tag;
    		this.labelId = labelId;
    		this.iconId = iconId;
    		this.bgId = bgId;
    		this.overlayBgId = overlayBgId;
    		this.fragmentClasses = fragmentClasses;
    	}
    	
    	public String getTag() {
    		return tag;
    	}
    	
    	public int getLabelId() {
    		return labelId;
    	}
    	
    	public int getIconId() {
    		return iconId;
    	}
    	
    	public int getBgId() {
    		return bgId;
    	}

    	public int getOverlayBgId() {
    		return overlayBgId;
    	}

    	/**
    	 * The first class is the screen's entry point; for the risk check item that is the intro
    	 * fragment.
    	 */
    	public Class<? extends MainNavigationFragment> getMainFragmentClass() {
    		return fragmentClasses[0];
    	}

    	/**
    	 * Position indexes this item's fragment sequence, not the menu. For the risk check, 0 is
    	 * intro, 1 avalanches, 2 exposition, 3 slope and 4 result, and anything outside 0..4
    	 * throws.
    	 */
    	public Class<? extends MainNavigationFragment> getFragmentClassAtPosition(int position) {
    		return fragmentClasses[position];
    	}
    }

    /**
     * Get the navigation menu items
     * 
     * @return the menu items, null entries are dividers
     */
    public MenuItem[] getItems() {
    	// Returns the model's own array, not a copy, so a caller that writes into it changes what
    	// every later lookup sees.
    	return ITEMS;
    }
    
    /**
     * Get item at position
     * 
     * @param position
     * @return
     */
    public MenuItem getItemAt(int position) {
    	// Returns null at divider positions (1, 5 and 9), so callers must check the result before
    	// reading any field.
    	return ITEMS[position];
    }
    
    /**
     * Get position of the item with the given tag
     * 
     * @param tag
     * @return the position, or -1 if no item has this tag
     */
    public int getItemPositionByTag(String tag) {
        // Scans in order and skips dividers. For "riskcheck" the loop passes home at 0 and the
        // divider at 1, then returns 4, a position that counts dividers and so matches the
        // adapter's row index.
        for (int i = 0; i<ITEMS.length; i++) {
    		if (ITEMS[i] != null && ITEMS[i].getTag().equals(tag)) {
    			return i;
    		}
    	}    	
    	// Reached for an unknown tag and also for a null tag, since equals(null) is false for
    	// every item.
    	return -1;	
    }
}

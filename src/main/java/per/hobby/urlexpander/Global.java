/*
 * Holds app-wide state as an Application subclass: a bitmask of hints still to show, and a list of
 * reshare targets built once and shared by activities. The bitmask is stored under "show-desc" in
 * a private preference file. init loads it through loadPreference, and savePreference writes the
 * current value back.
 */
package per.hobby.urlexpander;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import per.hobby.urlexpander.shared.ReshareItem;

public class Global extends Application {
	
	private static final String TAG = Global.class.getName();
		
	/*===== [START] Application Switches =====*/
	public static final boolean DEBUG_MODE = true;
	/*===== [OVER] Application Switches =====*/
	
	private static final String PREFERENCE_NAME = "reshare_quickly";
	
	/**
	 * Bitmask of hint ids still to show, one bit per hint; -1, with every bit set, means every
	 * hint shows.
	 */
	private int showDescription;
	private CustomPreference pref;
	private List<ReshareItem> items;

	/**
	 * @return the showDescription
	 */
	public int getShowDescription() {
		return showDescription;
	}

	/**
	 * @param v the showDescription to set
	 */
	public void setShowDescription(int v) {
		showDescription = v;
	}
	
	/**
	 * Builds a new CustomPreference on each call, which re-reads every stored value, so a read
	 * after a commit sees the new state; the instance shares static fields with any other
	 * CustomPreference.
	 */
	public CustomPreference getPreference() {
		pref = new CustomPreference(this, PREFERENCE_NAME);
		return pref;
	}
	
	public void savePreference() {
		SharedPreferences.Editor editor = getPreference().getEditor();
		// clear drops every other key in this file so only "show-desc" remains, and commit writes
		// it before the check below.
		editor.clear();
		editor.putInt("show-desc", showDescription);
		editor.commit();
		Log.d(TAG, "key exists? " + getPreference().containsKey("show-desc"));
		Log.d(TAG, "save desc: " + Integer.toBinaryString(showDescription));
	}

	public void loadPreference() {
		Log.d(TAG, "key exists? " + getPreference().containsKey("show-desc"));
		// A missing key yields -1, so a first launch shows every hint.
		showDescription = getPreference().getInt("show-desc", -1);
		Log.d(TAG, "load desc: " + Integer.toBinaryString(showDescription));
	}

	public void init() {
		loadPreference();
	}
	
	public List<ReshareItem> getReshareItems() {
		// Built only on the first call and the same list is returned afterwards, so active flags
		// set on items last for the process.
		if (items == null) {
			items = new ArrayList<ReshareItem>();
			items.add(new ReshareItem(1, "Others", R.drawable.share));
			items.add(new ReshareItem(2, "Google Keep", R.drawable.keep, "com.google.android.keep"));
			items.add(new ReshareItem(3, "Google+", R.drawable.gplus, "com.google.android.apps.plus"));
			items.add(new ReshareItem(4, "Browser", R.drawable.browser, null, null, ReshareItem.InputType.URL));
			items.add(new ReshareItem(5, "Google Chrome", R.drawable.chrome, "com.android.chrome", "com.google.android.apps.chrome.Main", ReshareItem.InputType.URL));
			items.add(new ReshareItem(6, "Pocket", R.drawable.pocket, "com.ideashower.readitlater.pro"));
		}
		return items;
	}
}

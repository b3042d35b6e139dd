package per.hobby.urlexpander;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * A Helper class to perform reading/writing preference and extract 
 * the settings into {@code Map<String, ?>}.
 */
public class CustomPreference {
	/**
	 * These fields are static, so every new instance replaces them for all instances. Only name is
	 * kept per instance.
	 */
	private static SharedPreferences settings = null;
	private static Map<String, ?> mapPreference = null;
	private static SharedPreferences.Editor editor = null;
	private String name = "";
	
	/**
	 * Construct a {@code CustomPreference} object with given name.
	 * @param c Compoent instance.
	 * @param name Name of preference file. It must be unique in the app.
	 */
	public CustomPreference(Context c, String name) {
		this.name = name;
		CustomPreference.settings = c.getSharedPreferences(name, Context.MODE_PRIVATE);
		// The getters below read this map, which is taken at construction. A value committed
		// through the editor is seen only by an instance constructed afterwards.
		CustomPreference.mapPreference = CustomPreference.settings.getAll();
		CustomPreference.editor = CustomPreference.settings.edit();
	}

	/**
	 * Return name of this instance.
	 * @return Name of this instance.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return the object holding settings.
	 * @return Object holding settings.
	 */
	public SharedPreferences getSettings() {
		return settings;
	}

	/**
	 * Set the object for holding settings.
	 * @param settings Object for holding settings.
	 */
	public void setSettings(SharedPreferences settings) {
		CustomPreference.settings = settings;
	}

	/**
	 * Return all the preferences in map format. 
	 * @return Map holding the settings.
	 */
	public Map<String, ?> getMapPreference() {
		return mapPreference;
	}

	/**
	 * Set the map object for holding settings.
	 * @param mapPreference Map holding settings.
	 */
	public void setMapPreference(Map<String, ?> mapPreference) {
		CustomPreference.mapPreference = mapPreference;
	}

	/**
	 * Return {@code Editor} for set/remove preferences.
	 * @return {@code Editor} object for set/remove preferences.
	 */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}
	
	/**
	 * Get boolean settings respected to given key.
	 * Note: It is false by default. 
	 * @param key Key of the preference.
	 * @return Value of respected preference.
	 */
	public boolean getBoolean(Object key) {
		return getBoolean(key, false);
	}

	/**
	 * Get boolean settings respected to given key and default value.
	 * @param key Key of the preference.
	 * @param def Default value of this key in case the preference does not exists.
	 * @return Value of respected preference.
	 */
	public boolean getBoolean(Object key, boolean def) {
		
		// The stored value is turned into text first. Only "true", in any case, gives true, so a
		// stored null or any other text gives false.
		return (mapPreference.containsKey(key)) ? Boolean.parseBoolean("" + mapPreference.get(key)) : def;
	}

	/**
	 * Get the string settings respected to given key.
	 * @param key Key of the preference.
	 * @return Value of respected preference.
	 */
	public String getString(Object key) {
		// A missing key gives an empty string, but a key stored with a null value gives "null".
		return (mapPreference.containsKey(key)) ? mapPreference.get(key) + "" : "";
	}
	
	/**
	 * Get the int settings respected to given key.
	 * Note: Default value is 0 in case the preference does not exists.
	 * @param key Key of the preference.
	 * @return Value of respected preference.
	 */
	public int getInt(Object key) {
		return getInt(key, 0);
	}

	/**
	 * Get the int settings respected to given key and default value.
	 * @param key Key of the preference.
	 * @param def Default value of this key in case the preference does not exists.
	 * @return Value of respected preference.
	 */
	public int getInt(Object key, int def) {
		// This logs null when the key is missing.
		Log.d("per.hobby.urlexpander", String.format("Contains Key %s: %s", key, mapPreference.get(key)));
		// This parses the text form, so a stored float such as 1.5 throws NumberFormatException
		// instead of returning def.
		return (mapPreference.containsKey(key)) ? Integer.parseInt(mapPreference.get(key) + "") : def;
	}

	/**
	 * Get the float settings respected to given key and default value.
	 * @param key Key of the preference.
	 * @param def Default value of this key in case the preference does not exists.
	 * @return Value of respected preference.
	 */
	public float getFloat(Object key, float def) {
		// An int stored as 3 reads back as 3.0f through its text "3".
		return (mapPreference.containsKey(key)) ? Float.parseFloat(mapPreference.get(key) + "") : def;
	}

	/**
	 * Get the setting with respect to given key
	 * @param key Name/key of the preference.
	 * @return Value of this preference.
	 */
	public Object get(Object key) {
		return mapPreference.get(key);
	}
	
	/**
	 * Check whether we have given key or not.
	 * @param key Name/key of the preference.
	 * @return TRUE if we found the key, FALSE otherwise.
	 */
	public boolean containsKey(Object key) {
		return mapPreference.containsKey(key);
	}
}

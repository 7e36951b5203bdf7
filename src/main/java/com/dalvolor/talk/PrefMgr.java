/*
 * Wraps a SharedPreferences object to read a boolean or string with a default and to write one
 * value at a time.
 */
package com.dalvolor.talk;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of the given preferences file.
 */
public class PrefMgr {

	private SharedPreferences m_prefs;

	public PrefMgr(SharedPreferences p_prefs) {
		m_prefs = p_prefs;
	}

	public boolean getBoolean(String p_strKey, boolean p_bDefault) {
		return m_prefs.getBoolean(p_strKey, p_bDefault);
	}

	public String getString(String p_strKey, String p_strDefault) {
		return m_prefs.getString(p_strKey, p_strDefault);
	}

	/**
	 * Each put opens its own editor and commits at once, so a read right after it sees the new
	 * value.
	 */
	public void put(String p_strKey, boolean p_bValue) {
		m_prefs.edit().putBoolean(p_strKey, p_bValue).commit();
	}

	public void put(String p_strKey, String p_strValue) {
		m_prefs.edit().putString(p_strKey, p_strValue).commit();
	}
}

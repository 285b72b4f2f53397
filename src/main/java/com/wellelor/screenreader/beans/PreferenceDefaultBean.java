/*
 * Groups a preference name with the list of key/default-value pairs for it; the list is stored and
 * returned by reference, so callers share the same list object.
 */
package com.wellelor.screenreader.beans;

import java.util.ArrayList;

public class PreferenceDefaultBean {

	private String pref_name;
	private ArrayList<KeyDefaultValueBean> key_default_values;


	public ArrayList<KeyDefaultValueBean> getKeyDefaultValues() {
		return key_default_values;
	}


	public String getPrefName() {
		return pref_name;
	}


	public void setKeyDefaultValues(ArrayList<KeyDefaultValueBean> key_default_values) {
		this.key_default_values = key_default_values;
	}


	public void setPrefName(String pref_name) {
		this.pref_name = pref_name;
	}

}

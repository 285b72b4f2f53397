/*
 * Holds one preference key paired with its default value, both stored as strings and set only
 * through the setters.
 */
package com.wellelor.screenreader.beans;

public class KeyDefaultValueBean {

	private String key;
	private String default_value;


	public String getDefaultValue() {
		return default_value;
	}


	public String getKey() {
		return key;
	}


	public void setDefaultValue(String default_value) {
		this.default_value = default_value;
	}


	public void setKey(String key) {
		this.key = key;
	}

}

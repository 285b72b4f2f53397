/*
 * Holds a report id and its type together with a string-to-string value map and a separate string
 * field named value_map_reference; all four are plain fields with getters and setters, and the map
 * is stored and returned by reference rather than copied.
 */
package com.wellelor.screenreader.beans;

import java.util.Map;

public class ReportIdBean {

	private String report_id;
	private String type;
	private Map<String, String> value_map;
	private String value_map_reference;


	public String getReportId() {
		return report_id;
	}


	public String getType() {
		return type;
	}


	public Map<String, String> getValueMap() {
		return value_map;
	}


	public String getValueMapReference() {
		return value_map_reference;
	}


	public void setReportId(String report_id) {
		this.report_id = report_id;
	}


	public void setType(String type) {
		this.type = type;
	}


	public void setValueMap(Map<String, String> value_map) {
		this.value_map = value_map;
	}


	public void setValueMapReference(String value_map_reference) {
		this.value_map_reference = value_map_reference;
	}

}

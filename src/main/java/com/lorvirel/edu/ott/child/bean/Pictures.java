/*
 * Holds a list of Package entries and the enshrine text; the list is stored and returned by
 * reference, not copied.
 */
package com.lorvirel.edu.ott.child.bean;

import java.util.List;

public class Pictures {
	
	private List<Package> info;
	private String enshrine;
	
	public List<Package> getInfo() {
		return info;
	}
	public void setInfo(List<Package> info) {
		this.info = info;
	}
	public String getEnshrine() {
		return enshrine;
	}
	public void setEnshrine(String enshrine) {
		this.enshrine = enshrine;
	}
}

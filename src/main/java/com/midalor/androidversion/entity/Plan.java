package com.midalor.androidversion.entity;

/**
 * 拜访线路（vehicleLine）：id 与名称。
 */
public class Plan {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

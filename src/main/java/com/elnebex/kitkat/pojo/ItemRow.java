/*
 * Holds the data for one list row. It has two constructors for two kinds of row: one with a name
 * and icon, the other with breaker, category and nudge fields. Fields the chosen constructor does
 * not set stay null until their setter is called.
 */
package com.elnebex.kitkat.pojo;

public class ItemRow {

	String nudge_status;
	String nudge_id;
	
	String itemName;
	String to_breakerId;
	String Breaker_name;
	String category_name;
	String icon;
	
	/**
	 * Leaves the breaker, category and nudge fields null.
	 */
	public ItemRow(String itemName, String icon) {
		this.itemName = itemName;
		this.icon = icon;
	}
	
	/**
	 * The breaker_id argument is stored in to_breakerId, and itemName stays null.
	 */
	public ItemRow(String breaker_id, String Breaker_name, String category_name,String icon,String nudge_status,String nudge_id) {
		this.to_breakerId = breaker_id;
		this.Breaker_name = Breaker_name;
		this.category_name = category_name;
		this.icon = icon;
		this.nudge_status=nudge_status;
		this.nudge_id=nudge_id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getNudgeStatus() {
		return nudge_status;
	}

	public void setNudgeStatus(String nudge_status) {
		this.nudge_status = nudge_status;
	}
	
	public String getNudgeId() {
		return nudge_id;
	}

	public void setNudgeId(String nudge_id) {
		this.nudge_id = nudge_id;
	}
	

	public String getBreakerId() {
		return to_breakerId;
	}

	public void setBreakerId(String breakerId) {
		this.to_breakerId = breakerId;
	}
	
	public String getBreakerName() {
		return Breaker_name;
	}

	public void setBreakerName(String breakerName) {
		this.Breaker_name = breakerName;
	}
	
	public String getCategoryName() {
		return category_name;
	}

	public void setcategoryName(String categoryName) {
		this.category_name = categoryName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}

/*
 * A mutable holder for three strings, filled by the constructor and replaceable through setters.
 * No field is checked, so any of them may be null.
 */
package com.ln.data;

public class BasePaihangBean {
	
	private String PointTypeId;
	private String Name;
	/**
	 * Kept as text; nothing here parses it as a number.
	 */
	private String DisplayOrder;
	
	public BasePaihangBean(String pointTypeId, String name,
			String displayOrder) {
		PointTypeId = pointTypeId;
		Name = name;
		DisplayOrder = displayOrder;
	}

	public String getPointTypeId() {
		return PointTypeId;
	}
	public void setPointTypeId(String pointTypeId) {
		PointTypeId = pointTypeId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getDisplayOrder() {
		return DisplayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		DisplayOrder = displayOrder;
	}

	@Override
	public String toString() {
		// A null field is printed as the word null.
		return "BasePaihangBean [PointTypeId=" + PointTypeId + ", Name=" + Name
				+ ", DisplayOrder=" + DisplayOrder + "]";
	}
	
	
	

}

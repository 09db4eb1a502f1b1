/*
 * Holds one row of a points listing: an organization id and name, a user name and a point amount,
 * all kept as the strings received. A plain mutable holder filled through its constructor and read
 * through getters.
 */
package com.ln.data;

public class JiFenDataBean {
	private String PartyOrganizationId;
	private String PartyOrganizationName;                                                                    
	private String UserName;
	/**
	 * The amount is kept as text, so it must be parsed before any numeric use. Compared as
	 * strings, "9" sorts after "10".
	 */
	private String PointAmount;
	
	public JiFenDataBean(String partyOrganizationId,
			String partyOrganizationName, String userName, String pointAmount) {
		super();
		PartyOrganizationId = partyOrganizationId;
		PartyOrganizationName = partyOrganizationName;
		UserName = userName;
		PointAmount = pointAmount;
	}
	public String getPartyOrganizationId() {
		return PartyOrganizationId;
	}
	public void setPartyOrganizationId(String partyOrganizationId) {
		PartyOrganizationId = partyOrganizationId;
	}
	public String getPartyOrganizationName() {
		return PartyOrganizationName;
	}
	public void setPartyOrganizationName(String partyOrganizationName) {
		PartyOrganizationName = partyOrganizationName;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getPointAmount() {
		return PointAmount;
	}
	public void setPointAmount(String pointAmount) {
		PointAmount = pointAmount;
	}
	@Override
	public String toString() {
		return "JiFenDataBean [PartyOrganizationId=" + PartyOrganizationId
				+ ", PartyOrganizationName=" + PartyOrganizationName
				+ ", UserName=" + UserName + ", PointAmount=" + PointAmount
				+ "]";
	}
	
	
	
}

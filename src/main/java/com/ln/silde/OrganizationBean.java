/*
 * Holds an organization's id and short name, plus the ischosed flag that LvAdapter uses to pick
 * each row's background. ischosed starts false, so new entries draw unselected until a tap sets
 * it. toString reports only the id and the name.
 */
package com.ln.silde;

/**
 * 组织机构实体类
 * 
 */
public class OrganizationBean {

	private String PartyOrganizationId;
	private String ShortName;
	private boolean ischosed=false;

	public OrganizationBean() {
		super();
	}

	public OrganizationBean(String partyOrganizationId, String shortName) {
		super();
		PartyOrganizationId = partyOrganizationId;
		ShortName = shortName;
	}

	public String getPartyOrganizationId() {
		return PartyOrganizationId;
	}

	public void setPartyOrganizationId(String PartyOrganizationId) {
		this.PartyOrganizationId = PartyOrganizationId;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String ShortName) {
		this.ShortName = ShortName;
	}

	public boolean isIschosed() {
		return ischosed;
	}

	public void setIschosed(boolean ischosed) {
		this.ischosed = ischosed;
	}

	@Override
	public String toString() {
		return "OrganizationBean [PartyOrganizationId=" + PartyOrganizationId + ", ShortName=" + ShortName + "]";
	}
}

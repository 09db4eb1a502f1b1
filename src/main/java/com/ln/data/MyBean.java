/*
 * Has getters only and private fields, so its four strings can be set only by reflection. The
 * field names must therefore stay exactly as the keys are spelled.
 */
package com.ln.data;

/**
 * One content-list row as the server sends it (keys Img, Title, ReleaseDateTime, partyOrgName).
 */
public class MyBean {
	private String Img;
	private String Title;
	private String ReleaseDateTime;
	private String partyOrgName;

	public String getImg() {
		return Img;
	}

	public String getTitle() {
		return Title;
	}

	public String getReleaseDateTime() {
		return ReleaseDateTime;
	}

	public String getPartyOrgName() {
		return partyOrgName;
	}
}

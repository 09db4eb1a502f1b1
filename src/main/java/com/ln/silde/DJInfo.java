/*
 * Plain data holder for one content item: an id, title, image string, party organization name and
 * preformatted release date-time string. Each field has a getter and setter with no validation.
 * The no-argument constructor leaves every field null.
 */
package com.ln.silde;

//信息实体对象
public class DJInfo {
	private String ContentId;
	private String Title;
	private String Img;
	private String partyOrgName;
	private String ReleaseDateTimeFormat;
	
	public DJInfo() {
		super();
	}
	/**
	 * Arguments are assigned by position, so swapping two String arguments still compiles but
	 * stores values in the wrong fields.
	 */
	public DJInfo(String contentId, String title, String img,
			String partyOrgName, String releaseDateTimeFormat) {
		super();
		ContentId = contentId;
		Title = title;
		Img = img;
		this.partyOrgName = partyOrgName;
		ReleaseDateTimeFormat = releaseDateTimeFormat;
	}
	public String getContentId() {
		return ContentId;
	}
	public void setContentId(String contentId) {
		ContentId = contentId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getPartyOrgName() {
		return partyOrgName;
	}
	public void setPartyOrgName(String partyOrgName) {
		this.partyOrgName = partyOrgName;
	}
	public String getReleaseDateTimeFormat() {
		return ReleaseDateTimeFormat;
	}
	public void setReleaseDateTimeFormat(String releaseDateTimeFormat) {
		ReleaseDateTimeFormat = releaseDateTimeFormat;
	}
	
}

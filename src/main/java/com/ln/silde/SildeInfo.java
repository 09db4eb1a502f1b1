/*
 * Mutable holder of a banner's url, content id and name. Each field stays null until its setter
 * runs, and all three have a getter and a setter.
 */
package com.ln.silde;

/**
 * One banner of the home feed as the server sends it (Img, ContentId, Title).
 */
public class SildeInfo {
	private String url;
	private String contentId;
	private String name;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

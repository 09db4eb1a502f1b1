/*
 * Only url has a getter. contentId, title and content are set here and travel with the ADInfo
 * object that CycleViewPager passes to onImageClick.
 */
package com.ln.silde;

/**
 * One carousel item: the image it shows and the content it stands for.
 */
public class ADInfo {
	private String url;
	private String contentId;
	private String title;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * A plain holder with getters and setters and no checks; both fields start null until set.
 */
package com.quaranix.android.model;

/**
 * One page of HorizontalSlide: its image address and its title.
 */
public class HorizontalSlideModel {

	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * A plain holder with getters and setters and no checks; both addresses start null until set.
 */
package com.quaranix.android.model;

/**
 * One row of MyBaseAdapter: the addresses of its image and its class image.
 */
public class ListItemModel {

	private String imgUrl;
	private String classPic;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getClassPic() {
		return classPic;
	}

	public void setClassPic(String classPic) {
		this.classPic = classPic;
	}
}

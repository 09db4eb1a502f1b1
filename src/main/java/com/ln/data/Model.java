/*
 * Immutable pair of a title and a drawable resource id, both fixed in the constructor and read by
 * GridViewAdapter.
 */
package com.ln.data;

/**
 * One cell of the home menu grid: its title and the drawable shown above it.
 */
public class Model {
	private String name;
	private int iconRes;

	public Model(String name, int iconRes) {
		this.name = name;
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}
}

/*
 * Immutable notice holding only a title, set once in the constructor.
 */
package com.ln.scroll;

/**
 * One notice of the home ticker.
 */
public class Bean {
	private String title;

	public Bean(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

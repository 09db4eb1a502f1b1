/*
 * Callback receiving the object passed when a dismissal is reported.
 */
package com.ln.pickerview.listener;

public interface OnDismissListener {
	void onDismiss(Object o);
}

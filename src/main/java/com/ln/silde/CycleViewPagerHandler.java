/*
 * Android Handler subclass that only keeps the Context given to its constructor.
 */
package com.ln.silde;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}

/*
 * Checks the home notice ticker set up with three notices: after start it keeps the first in view
 * through its 3000 ms gap, shows the second once the gap and the 500 ms animation have run, and
 * wraps back to the first after the third.
 */
package com.ln.scroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ln.TestSupport;
import com.ln.hearben.MainActivity;
import com.ln.hearben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Issue 14: the home notice ticker, set up as HomePageFragment.NoticeThreadStart() does it. */
@RunWith(RobolectricTestRunner.class)
public class JDAdverViewTest {

	/**
	 * Reads the title of the ticker's first child, which the assertions take as the notice on
	 * show.
	 */
	private static String shown(JDAdverView ticker) {
		View first = ticker.getChildAt(0);
		return ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void tickerTurnsToTheNextNoticeAfterItsGap() {
		MainActivity main = TestSupport.login("zhangsan", "123456");
		List<Bean> notices = Arrays.asList(new Bean("通知一"), new Bean("通知二"), new Bean("通知三"));
		JDAdverView ticker = (JDAdverView) main.findViewById(R.id.jdadver);
		ticker.setAdapter(new JDViewAdapter(notices, main));
		ticker.start();
		assertEquals("通知一", shown(ticker));
		// fragment_home_page gives gap 3000 ms and animDuration 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals("通知一", shown(ticker));
		// 2900 + 700 = 3600 ms in all, past the 3500 ms that the gap and the animation take
		// together.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("通知二", shown(ticker));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals("通知一", shown(ticker));
	}
}

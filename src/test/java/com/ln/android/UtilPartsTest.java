/*
 * Checks the small utility classes one by one, each inside a bare Robolectric Activity: the DES
 * string cipher, the SharedPreferences wrapper, the TextView paint-flag helpers, the popup that
 * dims its activity while shown, and the ViewPager listener that writes a page number. Each test
 * calls the class the way a screen would and checks the visible result or the stored state.
 */
package com.ln.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.android.utils.DesAdoNet;
import com.ln.android.utils.SharedPreferencesUtil;
import com.ln.android.utils.TextViewUtil;
import com.ln.android.view.MyPopupWindow;
import com.ln.hearben.R;
import com.ln.utils.MyOnPageChangedListener;
import com.quaranix.android.adapter.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The com.ln utility parts (issue 14), each used as its caller would use it. */
@RunWith(RobolectricTestRunner.class)
public class UtilPartsTest {

	@Test
	public void desAdoNetEncryptsAsTheServerDoesAndDecryptsBack() throws Exception {
		// A fixed plaintext and key pin the exact output, trailing line break included; the
		// expected string is compared as it stands.
		assertEquals("BxBbtVVD9aQ=\n", DesAdoNet.EncryptAsDoNet("123456", "PLACEHLD"));
		String text = "密码-" + System.nanoTime();
		// A unique plaintext checks that the cipher text does not contain it and that decrypting
		// with the same key gives it back.
		String cipher = DesAdoNet.EncryptAsDoNet(text, "PLACEHLD");
		assertFalse(cipher.contains(text));
		assertEquals(text, DesAdoNet.DecryptDoNet(cipher, "PLACEHLD"));
	}

	@Test
	public void sharedPreferencesUtilKeepsWhatItStores() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferencesUtil member = new SharedPreferencesUtil(activity, SharedPreferencesUtil.MEMBER_SHAREPRE_FILE);
		// A new member file starts logged out.
		assertFalse(member.getIsLogin());
		member.setAccount("zhangsan");
		member.setIsLogin(true);
		member.setMemberId(7);
		member.setLocationLongitude("116.4");
		member.setLocationLatitude("39.9");

		// A second instance on the same file reads the values back, so they are stored in
		// preferences rather than held in the first object.
		SharedPreferencesUtil again = new SharedPreferencesUtil(activity, SharedPreferencesUtil.MEMBER_SHAREPRE_FILE);
		assertEquals("zhangsan", again.getAccount());
		assertTrue(again.getIsLogin());
		assertEquals(Integer.valueOf(7), again.getMemberId());
		// The coordinates come back as longitude and latitude joined by a comma.
		assertEquals("116.4,39.9", again.getLocationCoordinates());
		// The app file is separate: its account is empty and its first-run flag is still true.
		SharedPreferencesUtil app = new SharedPreferencesUtil(activity, SharedPreferencesUtil.APP_SHAREPRE_FILE);
		assertEquals("", app.getAccount());
		assertTrue(app.getAppIsFirstRun());
	}

	@Test
	public void textViewUtilStrikesThroughAndUnderlines() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView price = new TextView(activity);
		TextViewUtil.setFlagsStrikeThru(price);
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		TextViewUtil.setFlagsUnderline(price);
		// Masking both flags leaves only underline, so setFlagsUnderline replaces the
		// strike-through instead of adding to it.
		assertEquals(Paint.UNDERLINE_TEXT_FLAG, price.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG
				| Paint.STRIKE_THRU_TEXT_FLAG));
	}

	@Test
	public void myPopupWindowShowsCentredAndDimsTheScreenUntilDismissed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = activity.getWindow().getDecorView();
		MyPopupWindow popup = new MyPopupWindow(activity, activity, R.layout.custom_alert_dialog, anchor);
		popup.init();
		popup.makeWindowDark();
		popup.ShowLocation();

		assertTrue(popup.mPopupWindow.isShowing());
		// The popup is four fifths of the screen width that MyPopupWindow measured.
		assertEquals(popup.screenWidth * 4 / 5, popup.mPopupWindow.getWidth());
		assertTrue(popup.mPopupWindow.getContentView().findViewById(R.id.mAlterDialogSureTextView) != null);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// makeWindowDark sets the activity window's alpha to 0.5 and turns on dim-behind;
		// dismissing restores alpha 1 and clears the flag.
		assertEquals(0.5f, lp.alpha, 0f);
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		popup.mPopupWindow.dismiss();
		lp = activity.getWindow().getAttributes();
		assertEquals(1f, lp.alpha, 0f);
		assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Test
	public void myOnPageChangedListenerShowsThePageNumber() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			pages.add(new TextView(activity));
		}
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView number = new TextView(activity);
		ViewPager pager = new ViewPager(activity);
		screen.addView(number);
		// The pager gets a fixed size and the screen is measured and laid out by hand so that
		// setCurrentItem can move between pages.
		screen.addView(pager, new LinearLayout.LayoutParams(300, 200));
		activity.setContentView(screen);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(new MyOnPageChangedListener(pages, activity, number));
		screen.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 300, 400);

		pager.setCurrentItem(2, false);
		// The label is one-based over the page count, so index 2 of three pages reads 3/3.
		assertEquals("3/3", number.getText().toString());
		pager.setCurrentItem(1, false);
		assertEquals("2/3", number.getText().toString());
	}
}

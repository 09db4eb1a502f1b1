/*
 * Exercises the quaranix library widgets inside a Robolectric activity: the auto-turning
 * HorizontalSlide banner with its row of dots, MyBaseAdapter binding a row through the caller's
 * callback, PromptMessage, CustomNavigation and CustomAlertDialog. setUp starts the Backend
 * replacement before each test, so the image URLs under IMG reach it through the JVM proxy
 * settings it sets. Image loading is awaited by polling with TestSupport.waitFor, while timed
 * turns are driven by idling the main looper for exact durations.
 */
package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.TestSupport;
import com.quaranix.android.activity.R;
import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.lib.CustomAlertDialog;
import com.quaranix.android.lib.CustomNavigation;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.widget.HorizontalSlide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Backend;

/** The quaranix library parts (issue 14), each used as a screen of the app would use it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

	/**
	 * The host app.example resolves only through the proxy that Backend.start points at the local
	 * server, so these images load only after setUp has run.
	 */
	private static final String IMG = "http://app.example:72/img/";
	private Activity activity;

	@Before
	public void setUp() {
		Backend.start();
		// A bare Activity is enough here: each test either sets its own view as content or only
		// inflates layouts with it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** An image that ImageLoader fetched from the backend (a 16 px PNG), not a placeholder. */
	private static boolean loaded(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
	}

	/**
	 * Gives the drawable resource id that the view's background was created from, as recorded by
	 * the Robolectric shadow, so dot states compare as R.drawable ids.
	 */
	private static int background(View dot) {
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void horizontalSlideLoadsItsImagesAndTurnsToTheNextItem() {
		// PageWidthHeight and seconds are set before setAdapter; the 3 s looper idles below are
		// matched to seconds = 3.
		HorizontalSlide slide = new HorizontalSlide(activity);
		activity.setContentView(slide);
		slide.PageWidthHeight = 10;
		slide.seconds = 3;
		ArrayList<HorizontalSlideModel> models = new ArrayList<HorizontalSlideModel>();
		for (String name : new String[] { "banner1", "banner2", "banner3" }) {
			HorizontalSlideModel m = new HorizontalSlideModel();
			m.setUrl(IMG + name + ".png");
			m.setTitle("title " + name);
			models.add(m);
		}
		slide.setAdapter(models);

		// Straight after setAdapter the first item's title is shown, its dot is focused and the
		// next dot is normal.
		assertTrue(TestSupport.shows(slide, "title banner1"));
		assertEquals(R.drawable.dot_focused, background(slide.viewList.get(0)));
		assertEquals(R.drawable.dot_normal, background(slide.viewList.get(1)));
		// The images arrive on other threads, so the test polls instead of idling the looper; each
		// of the three pages' ImageViews must end up holding the 16 px backend bitmap.
		TestSupport.waitFor("the banner images", () -> loaded((ImageView) slide.list.get(0))
				&& loaded((ImageView) slide.list.get(1)) && loaded((ImageView) slide.list.get(2)));

		// One period of 3 s turns the slide from item 0 to item 1, and the focused dot moves along
		// with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, slide.getCurrentItem());
		assertTrue(TestSupport.shows(slide, "title banner2"));
		assertEquals(R.drawable.dot_normal, background(slide.viewList.get(0)));
		assertEquals(R.drawable.dot_focused, background(slide.viewList.get(1)));
	}

	@Test
	public void horizontalSlideBuiltAgainTurnsOncePerPeriodWithItsOwnDotsAndStopsOnceRemoved() {
		HorizontalSlide slide = new HorizontalSlide(activity);
		activity.setContentView(slide);
		slide.PageWidthHeight = 10;
		slide.seconds = 3;
		ArrayList<HorizontalSlideModel> models = new ArrayList<HorizontalSlideModel>();
		// Models without url or title: this test looks only at the turning and the dots.
		for (int i = 0; i < 3; i++) {
			models.add(new HorizontalSlideModel());
		}
		slide.setAdapter(models);
		// Two periods turn 0 to 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, slide.getCurrentItem());

		// After the second setAdapter, one more period must leave item 1 with exactly three dots,
		// only the second focused: the rebuilt slide's dots replace the old ones instead of adding
		// three more.
		slide.setAdapter(models);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, slide.getCurrentItem());
		LinearLayout dots = (LinearLayout) slide.findViewById(R.id.mCustomSpace);
		assertEquals(3, dots.getChildCount());
		assertEquals(Arrays.asList(R.drawable.dot_normal, R.drawable.dot_focused, R.drawable.dot_normal),
				Arrays.asList(background(dots.getChildAt(0)), background(dots.getChildAt(1)),
						background(dots.getChildAt(2))));

		// Replacing the content view takes the slide out of the window; two more periods must
		// leave it at item 1, so its turning has stopped.
		activity.setContentView(new View(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, slide.getCurrentItem());
	}

	@Test
	public void myBaseAdapterBindsARowAndLoadsItsImages() {
		ListItemModel first = new ListItemModel();
		first.setImgUrl(IMG + "row1.png");
		first.setClassPic(IMG + "class1.png");
		List<ListItemModel> models = Arrays.asList(first, new ListItemModel());
		MyBaseAdapter adapter = new MyBaseAdapter(activity, 0, models, activity);
		// The callback fills the three text views through Vector from the position, so each bound
		// row can be told apart: position 0 gives "1", "name 0" and "text 0".
		adapter.setIConvertView(new MyBaseAdapter.IConvertView() {
			@Override
			public void ConvertView(int pos, View v, ListItemModel m) {
				Vector vector = new Vector(v);
				vector.getIdTextView().setText(String.valueOf(pos + 1));
				vector.getNameTextView().setText("name " + pos);
				vector.getTextView().setText("text " + pos);
			}
		});
		// The row that a caller's item layout would give, with Vector's five ids (R names no such layout).
		LinearLayout row = new LinearLayout(activity);
		int[] textIds = { R.id.mIdTextView, R.id.mNameTextView, R.id.mTextView };
		for (int id : textIds) {
			TextView t = new TextView(activity);
			t.setId(id);
			row.addView(t);
		}
		for (int id : new int[] { R.id.mImageView, R.id.mClassImageView }) {
			ImageView i = new ImageView(activity);
			i.setId(id);
			row.addView(i);
		}
		ListView list = new ListView(activity);

		// The same row goes in as convertView both times, and both checks read their texts from
		// view, so the adapter is expected to bind into the row it is handed.
		View view = adapter.getView(0, row, list);
		Vector vector = new Vector(view);
		assertEquals(Arrays.asList("1", "name 0", "text 0"), TestSupport.texts(view));
		// After getView the main image carries its model's URL as its tag.
		assertEquals(IMG + "row1.png", vector.getImageView().getTag());
		TestSupport.waitFor("the row's images",
				() -> loaded(vector.getImageView()) && loaded(vector.getClassImageView()));

		// Rebinding the row to the second model, which has no image URLs, must update the texts
		// and must not leave the first model's bitmaps in the reused row's images.
		adapter.getView(1, row, list);
		assertEquals(Arrays.asList("2", "name 1", "text 1"), TestSupport.texts(view));
		assertTrue(!loaded(vector.getImageView()) && !loaded(vector.getClassImageView()));
	}

	@Test
	public void promptMessageShowsAMessageAfterAnEmptyOne() {
		// An empty message hides the text view; a later non-empty message must make it visible
		// again, so the hiding does not stick.
		PromptMessage prompt = new PromptMessage(LayoutInflater.from(activity).inflate(R.layout.prompt_mesage, null));
		prompt.LoadingPrompt(false, "");
		assertEquals(View.GONE, prompt.mPromptMessageTextView.getVisibility());
		prompt.LoadingPrompt(false, "正在加载");
		assertEquals(View.VISIBLE, prompt.mPromptMessageTextView.getVisibility());
	}

	@Test
	public void customNavigationShowsItsTextsAndCallsBack() {
		View bar = LayoutInflater.from(activity).inflate(R.layout.custom_navigation, null);
		CustomNavigation nav = new CustomNavigation(bar);
		final List<String> clicks = new ArrayList<String>();
		nav.setICustomNavigation(new CustomNavigation.ICustomNavigation() {
			public void mRightImageViewClick() {
				clicks.add("right image");
			}

			public void mLeftImageViewClick() {
				clicks.add("left");
			}

			public void mRightTextViewClick() {
				clicks.add("right text");
			}
		});
		nav.setCustomNavTitleTextView("我的通知", Color.WHITE, 18);
		nav.setRightTextView("编辑", Color.YELLOW, 14, View.VISIBLE);
		nav.setLeftImageView(R.drawable.dot_normal, View.VISIBLE);
		nav.setRightImageView(R.drawable.dot_focused, View.GONE);

		assertEquals(Arrays.asList("我的通知", "编辑"), TestSupport.texts(bar));
		assertEquals(Color.YELLOW, nav.getmRightTextView().getCurrentTextColor());
		assertEquals(View.GONE, bar.findViewById(R.id.mRightImageView).getVisibility());
		bar.findViewById(R.id.mCustonLeftImageView).performClick();
		bar.findViewById(R.id.mRightTextView).performClick();
		// The right image is GONE, yet its click still reaches the callback, because performClick
		// runs the listener whatever the view's visibility.
		bar.findViewById(R.id.mRightImageView).performClick();
		assertEquals(Arrays.asList("left", "right text", "right image"), clicks);
	}

	@Test
	public void customAlertDialogShowsItsTextsAndCallsBack() {
		View root = LayoutInflater.from(activity).inflate(R.layout.custom_alert_dialog, null);
		CustomAlertDialog dialog = new CustomAlertDialog(root);
		final List<String> clicks = new ArrayList<String>();
		dialog.setICustomAlertDialog(new CustomAlertDialog.ICustomAlertDialog() {
			public void MyAlterDialogSureTextViewClick() {
				clicks.add("sure");
			}

			public void MyAlterDialogCancelTextViewClick() {
				clicks.add("cancel");
			}

			public void MyAlertDialogButtonClick() {
				clicks.add("outside");
			}
		});
		// Wrapping the root in CustomAlertDialog leaves it GONE; show makes it visible and hide
		// returns it to GONE.
		assertEquals(View.GONE, root.getVisibility());
		// The texts go in as title, message, cancel text and sure text, followed by the colour the
		// sure text view takes.
		dialog.setTextView("提示", "确定删除吗？", "取消", "确定", Color.BLUE);
		dialog.show();

		assertEquals(Arrays.asList("提示", "确定删除吗？", "取消", "确定"), TestSupport.texts(root));
		assertEquals(Color.BLUE, dialog.getmAlterDialogSureTextView().getCurrentTextColor());
		root.findViewById(R.id.mAlterDialogSureTextView).performClick();
		root.findViewById(R.id.mAlterDialogCancelTextView).performClick();
		root.findViewById(R.id.mAlertDialogButton).performClick();
		assertEquals(Arrays.asList("sure", "cancel", "outside"), clicks);
		dialog.hide();
		assertEquals(View.GONE, root.getVisibility());
	}
}

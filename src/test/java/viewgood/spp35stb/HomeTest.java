/*
 * Checks the home screen: the poster gallery with its title and five indicator dots, the detail
 * intent a poster click sends, wrap-around with fewer than five posters, the screen started by
 * each main button, and the exit confirmation on back.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends ClientTest {

	/**
	 * Exactly one of the five dots may use indicatorsel; a second match fails the inner assertion.
	 * The method returns -1 when no dot is selected.
	 */
	private static int selectedDot(VGNTV_STBActivity screen) {
		LinearLayout dots = (LinearLayout) screen.findViewById(R.id.LinearLayoutIndicator);
		assertEquals(5, dots.getChildCount());
		int selected = -1;
		for (int i = 0; i < 5; i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.indicatorsel) {
				assertEquals(-1, selected);
				selected = i;
			}
		return selected;
	}

	@Test
	public void postersTitleDotsAndDetail() {
		TextView title = (TextView) home.findViewById(R.id.textViewSubTitle);
		// When the screen opens, the title and the dot belong to the first poster.
		assertEquals("星海远航", title.getText().toString());
		assertEquals(0, selectedDot(home));

		Gallery gallery = (Gallery) ((LinearLayout) home.findViewById(R.id.posterlayout)).getChildAt(0);
		// 5002 − 5000 = 2 selects the third poster, 城市故事 01, and dot 2. idle() lets the selection
		// callback that updates title and dot run.
		gallery.setSelection(5002);
		idle();
		assertEquals("城市故事 01", title.getText().toString());
		assertEquals(2, selectedDot(home));

		gallery.performItemClick(gallery.getSelectedView(), 5002, 5002);
		Intent detail = next(home);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("PROGRAM_ID"));
		assertEquals("城市故事 01", detail.getStringExtra("PROGRAM_NAME"));
		// The thumbnail is passed as the server-relative path, not as a full URL.
		assertEquals("/images/c.png", detail.getStringExtra("PROGRAM_THUMB"));
		assertEquals("0", detail.getStringExtra("PROGRAM_INITPOS"));
	}

	@Test
	public void fewerThanFivePostersTakeTurns() throws Exception {
		// Keeps only the server's programs whose second field is 101 or 102, so exactly two
		// posters remain.
		server.m_Programs.removeIf(p -> !p[1].equals("101") && !p[1].equals("102"));
		// A fresh home screen is started because the one from setup already loaded all posters.
		VGNTV_STBActivity twoPosters = (VGNTV_STBActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		TextView title = (TextView) twoPosters.findViewById(R.id.textViewSubTitle);
		Gallery gallery = (Gallery) ((LinearLayout) twoPosters.findViewById(R.id.posterlayout)).getChildAt(0);
		// With two posters the gallery still lays out more than two views, by repeating posters.
		assertTrue(gallery.getChildCount() > 2);
		for (int i = 1; i < gallery.getChildCount(); i++) // one view a place, left to right
			assertTrue(gallery.getChildAt(i - 1).getRight() <= gallery.getChildAt(i).getLeft());
		assertEquals("星海远航", title.getText().toString());

		// 5003 − 5000 = 3, and 3 mod 2 = 1, which selects the second poster, 山城往事, and dot 1.
		gallery.setSelection(5003);
		idle();
		assertEquals("山城往事", title.getText().toString());
		assertEquals(1, selectedDot(twoPosters));
		gallery.performItemClick(gallery.getSelectedView(), 5003, 5003);
		assertEquals("102", next(twoPosters).getStringExtra("PROGRAM_ID"));
	}

	@Test
	public void eachMainButtonStartsItsScreen() {
		// The first button starts nothing, so its slot is null. The other seven map, in order, to
		// the screens listed.
		Class<?>[] screens = { null, VodActivity.class, LiveActivity.class, SearchActivity.class, RecordActivity.class,
				SettingsActivity.class, FavoriteActivity.class, AboutActivity.class };
		LinearLayout row = (LinearLayout) home.findViewById(R.id.LinearLayoutMainBtn);
		assertEquals(screens.length, row.getChildCount());
		for (int i = 0; i < screens.length; i++) {
			row.getChildAt(i).performClick();
			Intent started = next(home);
			if (screens[i] == null)
				assertNull(started);
			else
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Back only shows a dialog: the negative button keeps the screen open, and the positive
		// one finishes it.
		home.onBackPressed();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		home.onBackPressed();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}

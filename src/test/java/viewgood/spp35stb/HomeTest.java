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

	private int selectedDot() {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.LinearLayoutIndicator);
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
		assertEquals("星海远航", title.getText().toString());
		assertEquals(0, selectedDot());

		Gallery gallery = (Gallery) ((LinearLayout) home.findViewById(R.id.posterlayout)).getChildAt(0);
		gallery.setSelection(5002);
		idle();
		assertEquals("城市故事 01", title.getText().toString());
		assertEquals(2, selectedDot());

		gallery.performItemClick(gallery.getSelectedView(), 5002, 5002);
		Intent detail = next(home);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("PROGRAM_ID"));
		assertEquals("城市故事 01", detail.getStringExtra("PROGRAM_NAME"));
		assertEquals("/images/c.png", detail.getStringExtra("PROGRAM_THUMB"));
		assertEquals("0", detail.getStringExtra("PROGRAM_INITPOS"));
	}

	@Test
	public void eachMainButtonStartsItsScreen() {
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
		home.onBackPressed();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		home.onBackPressed();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}

/*
 * Adds two programs to the favorites from their detail screens, then opens the favorites list. The
 * test opens a row, deletes one row by itself, and clears the rest after confirming a dialog. The
 * row count is checked both on screen and in the "favorite" table.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

public class FavoriteTest extends ClientTest {

	private static float stars(View row) {
		// The stars are searched for among the row's direct children, because the row's layout
		// position is not fixed here; the first RatingBar found is used.
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
			if (((ViewGroup) row).getChildAt(i) instanceof RatingBar)
				return ((RatingBar) ((ViewGroup) row).getChildAt(i)).getRating();
		throw new AssertionError("no stars in the row");
	}

	@Test
	public void favoriteRowsOpenDeleteAndClear() throws Exception {
		// Top programs 1 and 3 are added in that order. The list shows the one added last first:
		// 城市故事 02 above 山城往事.
		openTopProgram(1).findViewById(R.id.btnfavorite).performClick();
		openTopProgram(3).findViewById(R.id.btnfavorite).performClick();
		FavoriteActivity favorite = (FavoriteActivity) openFromHome(6);
		LinearLayout rows = (LinearLayout) favorite.findViewById(R.id.LinearLayoutRecord);
		assertEquals("总共有 2 条收藏纪录！", text(favorite, R.id.textViewRecordResult));
		assertEquals(4, rows.getChildCount()); // a divider above each row
		assertEquals("城市故事 02", ((TextView) rows.getChildAt(1).findViewById(450)).getText().toString());
		assertEquals("山城往事", ((TextView) rows.getChildAt(3).findViewById(450)).getText().toString());
		assertEquals(4f, stars(rows.getChildAt(1)), 0); // scores 7 and 8 out of 10, as whole stars of five
		assertEquals(4f, stars(rows.getChildAt(3)), 0);

		// In each row, id 111 opens the program and id 112 deletes it. Opening from a favorite
		// always passes start position "0".
		rows.getChildAt(3).findViewById(111).performClick();
		Intent detail = next(favorite);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("PROGRAM_ID"));
		assertEquals("0", detail.getStringExtra("PROGRAM_INITPOS"));

		// A single row is deleted at once, with no dialog; the total line updates to 1 in the same
		// step.
		rows.getChildAt(1).findViewById(112).performClick();
		assertEquals(1, rows("favorite"));
		assertEquals("总共有 1 条收藏纪录！", text(favorite, R.id.textViewRecordResult));

		favorite.findViewById(R.id.btnDeleteAll).performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("favorite"));
		assertEquals("总共有 0 条收藏纪录！", text(favorite, R.id.textViewRecordResult));
	}
}

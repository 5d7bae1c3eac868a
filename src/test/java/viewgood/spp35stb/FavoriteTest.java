package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class FavoriteTest extends ClientTest {

	@Test
	public void favoriteRowsOpenDeleteAndClear() throws Exception {
		openTopProgram(1).findViewById(R.id.btnfavorite).performClick();
		openTopProgram(3).findViewById(R.id.btnfavorite).performClick();
		FavoriteActivity favorite = (FavoriteActivity) openFromHome(6);
		LinearLayout rows = (LinearLayout) favorite.findViewById(R.id.LinearLayoutRecord);
		assertEquals("总共有 2 条收藏纪录！", text(favorite, R.id.textViewRecordResult));
		assertEquals(4, rows.getChildCount()); // a divider above each row
		assertEquals("城市故事 02", ((TextView) rows.getChildAt(1).findViewById(450)).getText().toString());
		assertEquals("山城往事", ((TextView) rows.getChildAt(3).findViewById(450)).getText().toString());

		rows.getChildAt(3).findViewById(111).performClick();
		Intent detail = next(favorite);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("PROGRAM_ID"));
		assertEquals("0", detail.getStringExtra("PROGRAM_INITPOS"));

		rows.getChildAt(1).findViewById(112).performClick();
		assertEquals(1, rows("favorite"));
		assertEquals("总共有 1 条收藏纪录！", text(favorite, R.id.textViewRecordResult));

		favorite.findViewById(R.id.btnDeleteAll).performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("favorite"));
		assertEquals("总共有 0 条收藏纪录！", text(favorite, R.id.textViewRecordResult));
	}
}

/*
 * Plays two top programs, returning from the player at given positions, then opens the history
 * screen. The test checks each row's title and last position, reopening a row (which leads to a
 * resume prompt), deleting a single row, and clearing the "record" table after confirmation.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class RecordTest extends ClientTest {

	/** Plays a top program from its detail screen and returns from the player at a position. */
	private void played(int index, String position) throws Exception {
		VodDetailActivity detail = openTopProgram(index);
		detail.findViewById(R.id.btnPlay).performClick();
		Intent player = next(detail);
		// receiveResult delivers the player's result to the detail screen as if the player had
		// returned, with the position given in milliseconds.
		shadowOf(detail).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("BUNDLE_KEY_CURRENT_POS", position));
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyRowsReopenDeleteAndClear() throws Exception {
		// 125000 ms is 2 minutes 5 seconds, and 30000 ms is 30 seconds. The program played last is
		// listed first.
		played(1, "125000");
		played(3, "30000");
		RecordActivity record = (RecordActivity) openFromHome(4);
		LinearLayout rows = (LinearLayout) record.findViewById(R.id.LinearLayoutRecord);
		assertEquals("总共有 2 条播放纪录！", text(record, R.id.textViewRecordResult));
		assertEquals(4, rows.getChildCount()); // a divider above each row
		// A row title adds the episode and the stream in brackets to the program name.
		assertEquals("城市故事 02(第1集 高清)", rowText(rows.getChildAt(1), 450));
		assertEquals("上次播放位置：30秒", rowText(rows.getChildAt(1), 452));
		assertEquals("山城往事(第1集 高清)", rowText(rows.getChildAt(3), 450));
		assertEquals("上次播放位置：2分钟5秒", rowText(rows.getChildAt(3), 452));

		rows.getChildAt(3).findViewById(111).performClick();
		start(next(record));
		// Reopening a history row starts the detail screen, which asks whether to continue from
		// the saved position.
		assertEquals("节目：山城往事第1集 高清 上次播放位置：2分钟5秒，是否继续播放？", lastDialog());

		rows.getChildAt(1).findViewById(112).performClick();
		assertEquals(1, rows("record"));
		assertEquals("总共有 1 条播放纪录！", text(record, R.id.textViewRecordResult));
		// After the deletion, the remaining program moves up into the first row slot.
		assertEquals("山城往事(第1集 高清)", rowText(rows.getChildAt(1), 450));

		record.findViewById(R.id.btnDeleteAll).performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("record"));
		// Clearing also removes the rows from the screen, not only from the table.
		assertEquals(0, rows.getChildCount());
		assertEquals("总共有 0 条播放纪录！", text(record, R.id.textViewRecordResult));
	}
}

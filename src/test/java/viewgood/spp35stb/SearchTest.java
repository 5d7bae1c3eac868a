/*
 * Searches from the search screen's text field and checks the result line, paging through a
 * five-column grid with the remote, opening a hit, and the reset to page one when the key changes.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;

public class SearchTest extends ClientTest {

	private static void search(SearchActivity search, String key) {
		EditText edit = (EditText) search.findViewById(R.id.editTextSearch);
		edit.requestFocus(); // the IME sends from the focused field
		edit.setText(key);
		// The search is started by the IME's search action, not by a button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	public void searchPagesAndOpensAHit() throws Exception {
		SearchActivity search = (SearchActivity) openFromHome(3);

		search(search, "无此节目");
		assertEquals("该分类下总共 0 个节目！", text(search, R.id.textViewVodResult));

		search(search, "城市");
		TableLayout grid = (TableLayout) search.findViewById(R.id.TableLayoutProgram);
		assertEquals(6, grid.getChildCount()); // sentinel, four rows of five, sentinel
		// 23 hits at twenty a page (four rows of five) give 2 pages.
		assertEquals("总共搜索到 23 个节目, 当前是第 1 页, 总共 2 页。", text(search, R.id.textViewVodResult));

		// Pressing down on the first cell of the bottom sentinel row turns to the next page.
		press(((TableRow) grid.getChildAt(5)).getChildAt(0), KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("总共搜索到 23 个节目, 当前是第 2 页, 总共 2 页。", text(search, R.id.textViewVodResult));
		// Cell ids are 999 plus the cell's index on the page. Page 2 holds hits 21 to 23, so cell
		// 2 shows 城市故事 23.
		assertEquals("城市故事 23", text(search, 999 + 2));
		// 9990 is a cell in the top sentinel row; pressing up there goes back to page 1, where
		// cell 1 is 城市故事 02.
		press(search.findViewById(9990), KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("城市故事 02", text(search, 999 + 1));

		search.findViewById(999 + 1).performClick();
		Intent detail = next(search);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("202", detail.getStringExtra("PROGRAM_ID"));

		// A new key after paging shows its own first page.
		press(((TableRow) grid.getChildAt(5)).getChildAt(0), KeyEvent.KEYCODE_DPAD_DOWN);
		search(search, "城市故事 1");
		// "城市故事 1" matches 城市故事 10 to 19 but not 01 to 09: 10 hits, one page, with 10 first.
		assertEquals("总共搜索到 10 个节目, 当前是第 1 页, 总共 1 页。", text(search, R.id.textViewVodResult));
		assertEquals("城市故事 10", text(search, 999));
	}
}

/*
 * Robolectric tests walk the VOD flow against the MediaServer: browsing classes and pages in
 * VodActivity, opening VodDetailActivity, keeping favorites, the resume prompt, and Player moving
 * between parts. They rely on ClientTest for the app, the running server and its sessions list,
 * and the helpers that click, press keys, read dialogs and capture the next started intent. A
 * detail screen is always reached by capturing the intent VodActivity starts and then starting it
 * by hand, so a test can add extras first. Tests that write or read playedrecords.db open the same
 * database the app uses, so rows a test inserts are seen by the activities.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MediaServer;

/**
 * Tests here use the inherited app, server and helpers; each test builds its own screens from the
 * home screen onward.
 */
public class VodTest extends ClientTest {

	private VodActivity openVod() throws Exception {
		return (VodActivity) openFromHome(1);
	}

	/** The detail screen of the k-th program on the first page of a class, opened from VOD. */
	private Intent programIntent(int classIndex, int k) throws Exception {
		VodActivity vod = openVod();
		choose(((LinearLayout) vod.findViewById(R.id.LinearLayoutVodClass)).getChildAt(classIndex));
		// Program cells carry ids from 999 upward, so k counts from zero along the page, as 999 +
		// 19 holding the twentieth title in browseClassesAndPages shows.
		vod.findViewById(999 + k).performClick();
		// Only the intent is returned and nothing is started, so the caller decides when the
		// detail activity starts and with which added extras.
		return next(vod);
	}


	@Test
	public void browseClassesAndPages() throws Exception {
		VodActivity vod = openVod();
		LinearLayout classes = (LinearLayout) vod.findViewById(R.id.LinearLayoutVodClass);
		// Three class buttons; the result line before any choice names 电影, so the first class is
		// shown when the screen opens.
		assertEquals(3, classes.getChildCount());
		assertEquals("电视剧", ((Button) classes.getChildAt(1)).getText().toString());
		assertEquals("< 电影 >分类下总共 4 个节目, 当前是第 1 页, 总共 1 页", text(vod, R.id.textViewVodResult));

		choose(classes.getChildAt(1));
		TableLayout grid = (TableLayout) vod.findViewById(R.id.TableLayoutProgram);
		assertEquals(6, grid.getChildCount()); // sentinel, four rows of five, sentinel
		// Cell 999 + 19 is the twentieth, so a page holds 20; with 23 programs that gives the two
		// pages stated below.
		assertEquals("城市故事 20", text(vod, 999 + 19));
		assertEquals("< 电视剧 >分类下总共 23 个节目, 当前是第 1 页, 总共 2 页", text(vod, R.id.textViewVodResult));

		// DPAD_DOWN on the first cell of the bottom sentinel row turns to page 2, where the 3
		// remaining programs (23 − 20) fill one row of five, so the grid shrinks to sentinel, row,
		// sentinel.
		press(((TableRow) grid.getChildAt(5)).getChildAt(0), KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(3, grid.getChildCount());
		assertEquals("城市故事 21", text(vod, 999));
		assertEquals("< 电视剧 >分类下总共 23 个节目, 当前是第 2 页, 总共 2 页", text(vod, R.id.textViewVodResult));

		// Pressing up on view 9990 brings page 1 back, as its first title shows.
		press(vod.findViewById(9990), KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("城市故事 01", text(vod, 999));

		vod.findViewById(999 + 2).performClick();
		Intent detail = next(vod);
		assertEquals(VodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Id and score arrive as string extras, not ints.
		assertEquals("203", detail.getStringExtra("PROGRAM_ID"));
		assertEquals("8", detail.getStringExtra("PROGRAM_SCORE"));
	}

	@Test
	public void detailShowsFieldsAndPlaysOneOrSeveralStreams() throws Exception {
		VodDetailActivity detail = (VodDetailActivity) start(programIntent(0, 0));
		assertEquals("星海远航", text(detail, R.id.textViewDetailTitle));
		assertEquals("主 演：李明,王芳", text(detail, R.id.textViewDetailActor));
		assertEquals("导 演：张导", text(detail, R.id.textViewDetailDirector));
		assertEquals("片 长：105分钟", text(detail, R.id.textViewDetailDuration));
		assertEquals("一支船队驶向未知的星海。", text(detail, R.id.textViewDetailSynopsis));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPlay).getVisibility());
		// No part buttons for this program, yet play first shows the stream chooser below.
		assertEquals(0, ((LinearLayout) detail.findViewById(R.id.LinearLayoutPartBtn)).getChildCount());

		detail.findViewById(R.id.btnPlay).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.StreamView).getVisibility());
		LinearLayout streams = (LinearLayout) detail.findViewById(R.id.LinearLayoutStream);
		assertEquals(3, streams.getChildCount());
		assertTrue(streams.getChildAt(1).isFocused()); // 高清, the default stream
		streams.getChildAt(2).performClick();
		Intent player = next(detail);
		assertEquals(Player.class.getName(), player.getComponent().getClassName());
		// The chosen stream's index ends the path (program 101, part 1, stream 2), and
		// ",UserName=guest" is among the options added after the path.
		assertTrue(player.getStringExtra("PLAYER_URL").contains("/vod/101_1_2.mp4,UserName=guest"));

		VodDetailActivity single = (VodDetailActivity) start(programIntent(1, 1));
		// This program has three part buttons; play skips the chooser and goes straight to part 1,
		// stream 0.
		assertEquals(3, ((LinearLayout) single.findViewById(R.id.LinearLayoutPartBtn)).getChildCount());
		single.findViewById(R.id.btnPlay).performClick();
		assertEquals(View.INVISIBLE, single.findViewById(R.id.StreamView).getVisibility());
		player = next(single);
		assertTrue(player.getStringExtra("PLAYER_URL").contains("/vod/202_1_0.mp4,UserName=guest"));
		assertEquals("202", player.getStringExtra("PROGRAM_ID"));
	}

	@Test
	public void favoriteAddedAlreadyThereOrFull() throws Exception {
		VodDetailActivity detail = (VodDetailActivity) start(programIntent(0, 0));
		detail.findViewById(R.id.btnfavorite).performClick();
		assertEquals("节目: 星海远航 收藏成功！", lastDialog());
		detail.findViewById(R.id.btnfavorite).performClick();
		// The second click finds the program already stored and adds nothing.
		assertEquals("节目: 星海远航 已经在收藏中了！", lastDialog());

		SQLiteDatabase db = app.openOrCreateDatabase("playedrecords.db", 0, null);
		// Together with 星海远航 these 49 rows make 50, so adding one more program must hit the limit
		// shown below.
		for (int i = 0; i < 49; i++)
			db.execSQL("INSERT INTO favorite (programid) VALUES (?)", new Object[] { "x" + i });
		db.close();
		VodDetailActivity other = (VodDetailActivity) start(programIntent(0, 1));
		other.findViewById(R.id.btnfavorite).performClick();
		assertEquals("收藏中节目已经达到上限50条了，请到收藏中删除部分节目再试！", lastDialog());
	}

	@Test
	public void resumePromptPlaysFromSavedPosition() throws Exception {
		Intent intent = programIntent(1, 0);
		// Position 125000 ms reads as 2分钟5秒 (125 s), part index "1" as 第2集, and the URL below
		// takes part 2 and stream index 1 for 高清.
		intent.putExtra("PROGRAM_INITPOS", "125000").putExtra("PROGRAM_INITPART", "1").putExtra("PROGRAM_INITSTREAM", "高清");
		VodDetailActivity detail = (VodDetailActivity) start(intent);
		assertEquals("节目：城市故事 01第2集 高清 上次播放位置：2分钟5秒，是否继续播放？", lastDialog());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent player = next(detail);
		assertTrue(player.getStringExtra("PLAYER_URL").contains("/vod/201_2_1.mp4,UserName=guest"));
		assertEquals("125000", player.getStringExtra("BUNDLE_KEY_CURRENT_POS"));
		// The position goes on as a string extra, the part index as an int.
		assertEquals(1, player.getIntExtra("PROGRAM_PART_INDEX", -1));

		// The player starts there; after a pause it goes on from where it was, and the next part
		// starts from its beginning.
		ActivityController<Player> controller = Robolectric.buildActivity(Player.class, player).setup();
		idle();
		VideoView video = (VideoView) controller.get().findViewById(R.id.videoView1);
		ShadowVideoView shadow = shadowOf(video);
		// The shadow never calls onPrepared itself, so the test fires it to let the player seek to
		// the saved position.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(125000, video.getCurrentPosition());
		video.seekTo(300000);
		// A full pause-to-resume cycle; after it, the next onPrepared must seek back to 300000,
		// not to the starting 125000.
		controller.pause().stop().restart().start().resume();
		idle();
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(300000, video.getCurrentPosition());
		shadow.getOnCompletionListener().onCompletion(null);
		idle();
		// Completion opens part 3 on the same stream index 1, read from the newest session.
		assertEquals("/vod/201_3_1.mp4", server.sessions.get(server.sessions.size() - 1).stream);
		shadow.getOnPreparedListener().onPrepared(null);
		// A new part starts at 0, not at any earlier position.
		assertEquals(0, video.getCurrentPosition());
	}

	@Test
	public void playerPlaysNextPartAndLeavesAHistoryRow() throws Exception {
		((STBApp) app).setDefaultVideoMode("拉伸");
		VodDetailActivity detail = (VodDetailActivity) start(programIntent(1, 1));
		detail.findViewById(R.id.btnPlay).performClick();
		Intent playerIntent = next(detail);
		Player player = (Player) start(playerIntent);

		VideoView video = (VideoView) player.findViewById(R.id.videoView1);
		ShadowVideoView shadow = shadowOf(video);
		MediaServer.Session session = server.sessions.get(0);
		assertEquals("/vod/202_1_0.mp4", session.stream);
		// The player opens the session's base URL with ",Method=Play_Start" added, the path the
		// server's SESSION pattern matches.
		assertEquals(session.base + ",Method=Play_Start", shadow.getVideoURIString());
		// mVideoWidth and mVideoHeight are written by reflection so measure has a 640×480 video
		// size; with 拉伸 set, the measured width takes the full 1280 given.
		ReflectionHelpers.setField(video, "mVideoWidth", 640);
		ReflectionHelpers.setField(video, "mVideoHeight", 480);
		video.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		assertEquals(1280, video.getMeasuredWidth());

		shadow.getOnCompletionListener().onCompletion(null);
		idle();
		// Moving to part 2 tears down the first session before the second one opens.
		assertTrue(session.tornDown);
		assertEquals("/vod/202_2_0.mp4", server.sessions.get(1).stream);
		assertEquals(server.sessions.get(1).base + ",Method=Play_Start", shadow.getVideoURIString());

		shadow.setDuration(2700000);
		shadow.getOnPreparedListener().onPrepared(null);
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		SeekBar slider = (SeekBar) player.findViewById(R.id.seekBarSlider);
		slider.setProgress(600000);
		// With a 2700000 ms duration set, the slider is set to 600000 and confirmed; the bar then
		// hides, and 600000 is the position reported at exit.
		press(slider, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(View.INVISIBLE, player.findViewById(R.id.ControlerBar).getVisibility());

		player.onBackPressed();
		idle();
		assertTrue(server.sessions.get(1).tornDown);
		assertTrue(player.isFinishing());
		// Back tears down the open session and finishes with RESULT_OK and the position as a
		// string extra.
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		assertEquals("600000", shadowOf(player).getResultIntent().getStringExtra("BUNDLE_KEY_CURRENT_POS"));

		// Robolectric does not deliver the result by itself, so it is handed to the detail
		// activity here, which then writes the history row checked below.
		shadowOf(detail).receiveResult(playerIntent, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		SQLiteDatabase db = app.openOrCreateDatabase("playedrecords.db", 0, null);
		try (Cursor row = db.rawQuery("SELECT programid, currentpos, currentpart, currentstream FROM record", null)) {
			assertTrue(row.moveToFirst());
			assertEquals("202", row.getString(0));
			assertEquals("600000", row.getString(1));
			assertEquals("0", row.getString(2));
			assertEquals("高清", row.getString(3));
			// Exactly one history row exists.
			assertFalse(row.moveToNext());
		}
	}
}

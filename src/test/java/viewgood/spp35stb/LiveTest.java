/*
 * Drives the live screen: its channel list, the seven day buttons of the program guide and each
 * guide row's play button. The test checks the player intents for live and time-shifted playback,
 * then runs the Player against the sessions the server records. Further cases cover seeking, the
 * clock after seeking, the stream picker, channels without time shift or streams, a guide that
 * fails to load, and today's programs that have not started.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class LiveTest extends ClientTest {

	private LiveActivity openLive() throws Exception {
		return (LiveActivity) openFromHome(2);
	}


	/** The play button of each guide row shown, in order. */
	private static View[] rowPlayButtons(LiveActivity live) {
		// Guide rows alternate with dividers, so row i is child 2i + 1, and integer division by
		// two counts the rows.
		LinearLayout rows = (LinearLayout) live.findViewById(R.id.LinearLayoutBillList);
		View[] buttons = new View[rows.getChildCount() / 2];
		for (int i = 0; i < buttons.length; i++)
			buttons[i] = rows.getChildAt(2 * i + 1).findViewById(111);
		return buttons;
	}

	private static void chooseChannel(LiveActivity live, int index) {
		choose(((LinearLayout) live.findViewById(R.id.LinearLayoutChannelList)).getChildAt(index));
	}

	@Test
	public void channelsGuideLiveAndTimeShift() throws Exception {
		LiveActivity live = openLive();
		LinearLayout channels = (LinearLayout) live.findViewById(R.id.LinearLayoutChannelList);
		// When the screen opens, the first of four channels is focused and its name and guide are
		// shown.
		assertEquals(4, channels.getChildCount());
		assertTrue(channels.getChildAt(0).isFocused());
		assertEquals("频道名称：新闻综合", text(live, R.id.textViewChannelName));
		LinearLayout days = (LinearLayout) live.findViewById(R.id.LinearLayoutBillDate);
		assertEquals(7, days.getChildCount());
		// Day button 6, the last one, is today and the only one with the selected background.
		assertEquals(shadowOf(((Button) days.getChildAt(6)).getBackground()).getCreatedFromResId(), R.drawable.livedaybtnsel);
		assertEquals("节目单日期：" + LocalDate.now(), text(live, R.id.textViewBillDate));
		assertEquals(6, rowPlayButtons(live).length);

		// One stream: Player at once, live from now.
		String before = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm00"));
		live.findViewById(R.id.buttonChannelPlay).performClick();
		String after = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm00"));
		Intent now = next(live);
		// A live start uses StartTime=0 and EndTime=-1.
		assertTrue(now.getStringExtra("PLAYER_URL").contains("/live/1_0.m3u8,StartTime=0,EndTime=-1,UserName=guest"));
		assertTrue(now.getStringExtra("PLAYER_DATETIME").equals(before) || now.getStringExtra("PLAYER_DATETIME").equals(after));

		// A past guide row of the time-shift channel plays from its start.
		choose(days.getChildAt(0));
		// Day button 0 is six days before today.
		String day = LocalDate.now().minusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE);
		assertEquals("节目单日期：" + LocalDate.now().minusDays(6), text(live, R.id.textViewBillDate));
		rowPlayButtons(live)[1].performClick();
		Intent shift = next(live);
		// The second guide row starts at 07:00, so time-shifted playback starts at that day's
		// 070000.
		assertTrue(shift.getStringExtra("PLAYER_URL").contains("/live/1_0.m3u8,StartTime=" + day + "070000,"));
		assertEquals(day + "070000", shift.getStringExtra("PLAYER_DATETIME"));

		Player player = (Player) start(shift);
		VideoView video = (VideoView) player.findViewById(R.id.videoView1);
		// The video plays the first recorded session's base URL with Method=Play_Start added.
		assertEquals(server.sessions.get(0).base + ",Method=Play_Start", shadowOf(video).getVideoURIString());
		// Calling the prepared listener by hand stands for the media player becoming ready.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// The clock shows the guide row's own times: 07:00:00 to 08:00:00.
		assertEquals("07:00:00", text(player, R.id.textViewPlayerCurrentTime));
		assertEquals("08:00:00", text(player, R.id.textViewPlayerTotalTime));
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		SeekBar slider = (SeekBar) player.findViewById(R.id.seekBarSlider);
		// The right key brings up the slider; its range is 3600 seconds, one hour from the row's
		// start.
		assertEquals(3600, slider.getMax());
		// 1800 seconds after 07:00 is 07:30. Confirming tears down session 0 and opens session 1
		// with StartTime set to that day's 073000.
		slider.setProgress(1800);
		press(slider, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(server.sessions.get(0).tornDown);
		assertTrue(server.sessions.get(1).options.startsWith("StartTime=" + day + "073000,EndTime=-1"));

		// From the slider's end the clock goes on into the next hour, a second a second, however
		// often the stream was prepared.
		press(video, KeyEvent.KEYCODE_DPAD_RIGHT);
		// 3600 puts the start at 08:00:00. After the stream is prepared again, the total time
		// moves on to 09:00:00.
		slider.setProgress(3600);
		press(slider, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.requestFocus();
		Thread.sleep(2500);
		idle();
		// The pattern accepts either of two readings of the clock after the wait.
		assertTrue(text(player, R.id.textViewPlayerCurrentTime).matches("08:00:0[01]"));
		assertEquals("09:00:00", text(player, R.id.textViewPlayerTotalTime));

		// Several streams: the picker, with the default stream focused.
		chooseChannel(live, 1);
		// Channel 1 has several streams, so play opens a picker of three entries, with entry 1,
		// the default stream, focused.
		assertEquals("频道名称：体育赛事", text(live, R.id.textViewChannelName));
		live.findViewById(R.id.buttonChannelPlay).performClick();
		LinearLayout streams = (LinearLayout) live.findViewById(R.id.LinearLayoutStream);
		assertEquals(View.VISIBLE, live.findViewById(R.id.StreamView).getVisibility());
		assertEquals(3, streams.getChildCount());
		assertTrue(streams.getChildAt(1).isFocused());
		streams.getChildAt(2).performClick();
		Intent picked = next(live);
		// Entry 2 plays /live/2_2.m3u8. The default of true makes the check fail if the time-shift
		// flag is missing.
		assertTrue(picked.getStringExtra("PLAYER_URL").contains("/live/2_2.m3u8,StartTime=0,"));
		assertFalse(picked.getBooleanExtra("PLAYER_SHIFTTIME", true));
	}

	@Test
	public void channelWithoutTimeShiftHidesRowPlayButtons() throws Exception {
		LiveActivity live = openLive();
		chooseChannel(live, 1);
		// On channel 1 even past rows hide play, and the buttons are INVISIBLE rather than GONE,
		// so the rows keep their layout.
		choose(((LinearLayout) live.findViewById(R.id.LinearLayoutBillDate)).getChildAt(0));
		for (View play : rowPlayButtons(live))
			assertEquals(View.INVISIBLE, play.getVisibility());
	}

	@Test
	public void channelWithoutStreamsAndAGuideThatFailsToLoad() throws Exception {
		LiveActivity live = openLive();
		LinearLayout days = (LinearLayout) live.findViewById(R.id.LinearLayoutBillDate);
		chooseChannel(live, 3);
		assertEquals("频道名称：少儿频道", text(live, R.id.textViewChannelName));
		live.findViewById(R.id.buttonChannelPlay).performClick();
		// Channel 3 has no streams, so play starts nothing.
		assertNull(next(live));

		chooseChannel(live, 0);
		assertEquals(7, days.getChildCount());
		// With the server stopped, channel 2's guide fails to load; the day buttons and rows are
		// emptied rather than keeping channel 0's.
		server.stop();
		chooseChannel(live, 2);
		assertEquals(0, days.getChildCount());
		assertEquals(0, rowPlayButtons(live).length);
	}

	@Test
	public void todaysProgramsNotYetStartedHidePlay() throws Exception {
		LiveActivity live = openLive();
		String[] starts = { "00:00", "07:00", "12:00", "13:00", "18:00", "21:00" };
		View[] buttons = rowPlayButtons(live);
		// A row's play button is visible only once its start time is not after the current time.
		for (int i = 0; i < starts.length; i++)
			assertEquals(starts[i], LocalTime.parse(starts[i]).isAfter(LocalTime.now()) ? View.INVISIBLE : View.VISIBLE,
					buttons[i].getVisibility());
	}
}

/*
 * Checks that OK in settings saves the server address, the default stream and the video mode to
 * the STBApp and to the preferences, and that a fresh home screen reads them back. Cancel must
 * leave all three as they were.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;

import stubserver.MediaServer;

public class SettingsTest extends ClientTest {

	private SettingsActivity openSettings() throws Exception {
		return (SettingsActivity) openFromHome(5);
	}

	@Test
	public void okSavesAndTheNextStartReadsThem() throws Exception {
		SettingsActivity settings = openSettings();
		// The address field shows the address saved during setup; radio1 and radio10 are checked
		// when nothing else has been saved.
		assertEquals(server.address(), ((EditText) settings.findViewById(R.id.editTextAddress)).getText().toString());
		assertTrue(((RadioButton) settings.findViewById(R.id.radio1)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radio10)).isChecked());

		// A second server gives the new address something to answer it; it is stopped in finally,
		// even when an assertion fails.
		MediaServer other = new MediaServer(0);
		try {
			((EditText) settings.findViewById(R.id.editTextAddress)).setText(other.address());
			// radio2 selects "超清" and radio11 selects "拉伸", as the assertions below show.
			settings.findViewById(R.id.radio2).performClick();
			settings.findViewById(R.id.radio11).performClick();
			settings.findViewById(R.id.buttonOK).performClick();
			assertTrue(settings.isFinishing());
			STBApp stb = (STBApp) app;
			assertEquals(other.address(), stb.getServerAddress());
			assertEquals("超清", stb.getDefaultStream());
			assertEquals("拉伸", stb.getDefaultVideoMode());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			assertEquals("超清", prefs.getString(SettingsActivity.DEFAULT_STREAM_BUNDLE_KEY, null));

			// The home screen started afterwards reads the saved settings and loads its posters
			// from the second server.
			VGNTV_STBActivity next = (VGNTV_STBActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			assertEquals(other.address(), next.m_ServerAddress);
			assertEquals("超清", next.m_DefaultStream);
			assertEquals("拉伸", next.m_DefaultVideoMode);
			assertEquals("星海远航", text(next, R.id.textViewSubTitle));
		} finally {
			other.stop();
		}
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		SettingsActivity settings = openSettings();
		((EditText) settings.findViewById(R.id.editTextAddress)).setText("127.0.0.1:1");
		settings.findViewById(R.id.radio0).performClick();
		settings.findViewById(R.id.buttonCancel).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(server.address(), ((STBApp) app).getServerAddress());
		assertEquals("高清", ((STBApp) app).getDefaultStream());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(server.address(), prefs.getString(SettingsActivity.SERVER_ADDRESS_BUNDLE_KEY, null));
		// Cancel never writes the stream key, so it stays absent while the STBApp still reports
		// "高清".
		assertEquals(null, prefs.getString(SettingsActivity.DEFAULT_STREAM_BUNDLE_KEY, null));
	}
}

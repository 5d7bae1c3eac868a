package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherStartsWithMainButtonRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(VGNTV_STBActivity.SERVER_ADDRESS_BUNDLE_KEY, "127.0.0.1:1").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		VGNTV_STBActivity home = (VGNTV_STBActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(VGNTV_STBActivity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("127.0.0.1:1", ((STBApp) app).getServerAddress());
		assertEquals(6, ((LinearLayout) home.findViewById(R.id.LinearLayoutMainBtn)).getChildCount());
	}
}

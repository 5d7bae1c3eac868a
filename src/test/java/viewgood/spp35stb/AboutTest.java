/*
 * Opens the About screen from the home row and checks its logo, app name and version text.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class AboutTest extends ClientTest {

	@Test
	public void aboutShowsLogoNameAndVersion() throws Exception {
		// Index 7 is the eighth and last button of the home row.
		AboutActivity about = (AboutActivity) openFromHome(7);
		// The first child under android.R.id.content is the layout's root. Its children are, in
		// order, the logo, the name and the version.
		ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		assertEquals("网络电视", ((TextView) content.getChildAt(1)).getText().toString());
		assertEquals("版本：1.0", ((TextView) content.getChildAt(2)).getText().toString());
	}
}

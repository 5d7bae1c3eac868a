/*
 * Prints the visible texts of the home screen set up by ClientTest and saves a PNG screenshot of
 * its decor view. The NATIVE graphics mode is what lets draw() produce real pixels.
 */
package viewgood.spp35stb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=StartHome): the home screen against the media server's
 * stand-in, its texts printed and a screenshot written to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome extends ClientTest {

	private static void printTexts(View view) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void showHome() throws Exception {
		View screen = home.getWindow().getDecorView();
		System.out.println("Home screen, server " + server.address() + ":");
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size, which setup has already measured.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and try-with-resources closes the file
		// even if compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}

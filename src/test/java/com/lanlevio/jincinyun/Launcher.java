/*
 * start runs its steps in a fixed order: the server first, then the static SERVER_URL, then the
 * activity, because the activity can send requests as soon as it is set up. Once queued work has
 * had time to finish, the window is drawn to a PNG, and collectTexts walks each visible page to
 * build the printout.
 */
package com.lanlevio.jincinyun;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: the start command): the backend stand-in on a loopback port
 * (-Dbackend.port, 0 = a free one), FragmentMainActivity under Robolectric pointed at it, then a
 * screenshot in target/screenshot.png and the page that shows. The test run skips this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		HttpServer server = BackendServer.start(Integer.getInteger("backend.port", 0), new File("stubs/backend/data"));
		// SERVER_URL is static and must be set before the activity is built, since setup may
		// already send requests; getPort gives the real bound port when 0 asked for a free one.
		ApplicationController.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("backend stand-in: " + ApplicationController.SERVER_URL);
		try {
			FragmentMainActivity activity = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
			// Thirty rounds of draining the main looper, each followed by a 100 ms real sleep,
			// give background requests about three seconds to finish and post their results before
			// the screenshot.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; createBitmap throws if either side
			// is zero.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screenshot.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: target/screenshot.png");
			ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
			// Only the VISIBLE children of the content container are printed, one line per page.
			for (int i = 0; i < content.getChildCount(); i++) {
				if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
					StringBuilder texts = new StringBuilder();
					collectTexts(content.getChildAt(i), texts);
					System.out.println("page shows:" + texts);
				}
			}
		} finally {
			// stop(0) shuts the server at once, so the port is freed even if drawing or writing
			// failed.
			server.stop(0);
		}
	}

	/**
	 * Depth-first walk that skips any hidden subtree and appends each non-empty TextView text,
	 * e.g. " [北京大学]"; buttons and edit fields count too, because they extend TextView.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

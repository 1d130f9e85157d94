/*
 * Tests the Other products screen against files from stubs/other_apps. The JDK's built-in HTTP
 * server serves them on the host and port named by the other_apps.url system property. Each test
 * launches the app, opens the screen from the menu, and reads its list, its empty view or its
 * error view. serve() can replace only the catalogue file, so the same icons are served for any
 * catalogue. Tests that never call serve leave nothing listening there, which is how an
 * unreachable server is made.
 */
package com.sydetec.genius.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Other products, against the stand-in of the publisher's server in stubs/other_apps, served on
 * the address that the build gives as other_apps.url.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherProductsTest {

	/**
	 * Null in tests that never call serve; stop() checks it.
	 */
	private HttpServer server;

	/** Serves stubs/other_apps, with the given catalogue in place of its own when not null. */
	private void serve(String catalogue) throws IOException {
		// The host and port come from the system property, and the path of each request maps onto
		// the stubs folder.
		URI url = URI.create(System.getProperty("other_apps.url"));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Any path ending in other_apps.xml gets the given catalogue. Every other path, such
			// as an icon, is read from stubs/other_apps relative to the working directory.
			byte[] body = catalogue != null && path.endsWith("other_apps.xml") ? catalogue.getBytes(UTF_8)
					: Files.readAllBytes(Paths.get("stubs/other_apps", path));
			// The length is sent first, then the body, and close() ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 stops the server at once, so the next test can bind the same port.
			server.stop(0);
		}
	}

	/** From the launcher to Other products, and its list. */
	private static ListView otherProducts(App app) {
		// The tap lets 1500 ms pass and waits for background tasks, so the catalogue fetch has
		// ended by the time the list is read.
		app.tap(R.id.othersBtn);
		return app.top().findViewById(R.id.other_products_list);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds each row afresh. Category rows are plain
			// TextViews, and app rows carry product_title.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.product_title))).getText().toString());
		}
		return rows;
	}

	@Test
	public void theListShowsEachCategoryAboveItsAppsThatAreNotInstalled() throws IOException {
		serve(null);
		ListView list = otherProducts(App.launch());
		// This app is installed, and Star Map has no androidUrl: neither it nor its category shows
		assertEquals(Arrays.asList("Quizzes", "Greece Quiz", "Atlas Quiz", "Puzzles", "Crosswords"), rows(list));
		// Row 2 is Atlas Quiz. Its downloaded icon has replaced the placeholder and is 48 pixels
		// wide.
		View atlas = list.getAdapter().getView(2, null, list);
		assertEquals("Capitals, rivers and mountains", ((TextView) atlas.findViewById(R.id.product_subtitle)).getText().toString());
		ImageView icon = atlas.findViewById(R.id.product_icon);
		assertNotEquals(R.drawable.otherappsiconplaceholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(48, icon.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aTapOnAnAppOpensItsStorePage() throws IOException {
		serve(null);
		App app = App.launch();
		ListView list = otherProducts(app);
		// The click target is the row's cell background, not the row itself, and the store intent
		// carries the app's bundle id.
		list.getAdapter().getView(2, null, list).findViewById(R.id.otherappscellbackground).performClick();
		assertEquals("market://details?id=org.example.atlasquiz", app.sent().getDataString());
	}

	@Test
	public void aCatalogueWithNothingToListShowsTheEmptyMessage() throws IOException {
		// A category with no apps leaves nothing to list, so only the empty view shows.
		serve("<apps><category title=\"Coming soon\"/></apps>");
		App app = App.launch();
		otherProducts(app);

		assertTrue(app.shown(R.id.other_products_empty));
		assertFalse(app.shown(R.id.other_products_list));
		assertFalse(app.shown(R.id.other_products_error));
	}

	@Test
	public void anUnreachableServerShowsTheErrorViewThatRetries() throws IOException {
		// No server is running yet, so the fetch fails.
		App app = App.launch();
		ListView list = otherProducts(app);
		assertTrue(app.shown(R.id.other_products_error));
		assertFalse(app.shown(R.id.other_products_empty));

		// Tapping the error view starts the fetch again, now served: the full list has five rows,
		// two categories and three apps.
		serve(null);
		app.tap(R.id.other_products_error);
		assertFalse(app.shown(R.id.other_products_error));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void anAppWithoutATitleFailsTheQuery() throws IOException {
		// Every other attribute is present; the missing title alone is enough to show the error
		// view.
		serve("<apps><category title=\"Quizzes\"><app subtitle=\"s\" bundleId=\"org.example.quiz\" androidUrl=\"u\" imageUrl=\"icons/atlas.png\"/></category></apps>");
		App app = App.launch();
		otherProducts(app);

		assertTrue(app.shown(R.id.other_products_error));
	}

	@Test
	public void backOrASwipeToTheRightClosesTheScreen() {
		App app = App.launch();
		app.tap(R.id.othersBtn);
		// Back returns to the menu.
		app.back();
		assertEquals(WelcomeActivity.class, app.top().getClass());

		app.tap(R.id.othersBtn);
		// A swipe to the right over the background closes the screen and plays the swipe sound.
		app.swipe(R.id.other_products_background, 300);
		assertEquals(WelcomeActivity.class, app.top().getClass());
		assertTrue(App.played(R.raw.swipe));
	}
}

/*
 * Robolectric tests that drive the app through the App test helper, tapping, swiping and going
 * back, and then check which activity is on top and what its views show. Menu buttons open the
 * rules and about screens with the topic's text, and Home, Back and a swipe each return to
 * WelcomeActivity. Two tests set up the shared ResourceManager by hand after App.newProcess(): one
 * the way a hub would, before Splash starts, and one with an expansion zip as the source of art.
 */
package com.sydetec.genius.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Opens a screen from the main menu and closes it with Home, Back and a swipe to the right. */
	private static void infoScreen(int button, Class<?> screen, int text, int topic_text, int scroll) {
		App app = App.launch();
		app.tap(button);
		assertEquals(screen, app.top().getClass());
		// The expected text is resolved through the open screen's own getString, so the check
		// holds whatever the topic's string says.
		assertEquals(app.top().getString(topic_text), app.text(text));
		app.tap(R.id.homeBtn);
		assertEquals(WelcomeActivity.class, app.top().getClass());

		app.tap(button);
		app.back();
		assertEquals(WelcomeActivity.class, app.top().getClass());

		app.tap(button);
		// The swipe is made on the screen's scroll view, and it must also have played the swipe
		// sound.
		app.swipe(scroll, 300);
		assertEquals(WelcomeActivity.class, app.top().getClass());
		assertTrue(App.played(R.raw.swipe));
	}

	@Test
	public void rulesShowTheTopicsInstructions() {
		// The topic's strings come from the Greece lite package's R, while the views come from
		// core's R.
		infoScreen(R.id.rulesBtn, RulesActivity.class, R.id.txt_instruction_text,
				com.sydetec.genius.greece.lite.R.string.genius_greece_txt_instruction_text, R.id.instructions_scroll);
	}

	@Test
	public void aboutShowsTheTopicsInformation() {
		infoScreen(R.id.aboutBtn, AboutActivity.class, R.id.info_text,
				com.sydetec.genius.greece.lite.R.string.genius_greece_info_text, R.id.about_scroll);
	}

	@Test
	public void aHubStartOpensTheMenuAtOnceAndOtherProductsTakesTheAppsOwnArt() {
		App.newProcess();
		// The hub's part: resources, preloaded layouts and sounds are set up before Splash starts
		Application hub = RuntimeEnvironment.getApplication();
		ResourceManager resources = ResourceManager.GetInstance();
		// The -1 here matches the questions extra that is passed to Splash below.
		resources.Setup("genius_greece", -1, hub.getPackageName(), null, hub.getResources(), LayoutInflater.from(hub));
		resources.SetLayout(R.layout.welcome);
		resources.SetLayout(R.layout.other_products);
		SoundManager.getInstance().initSounds(hub, 5);
		SoundManager.getInstance().addSound(0, R.raw.button_pressed);

		App app = new App();
		app.open(new Intent(hub, Splash.class).putExtra("topic", "genius_greece").putExtra("questions", -1)
				.putExtra("mother", true));
		// With mother set to true, the menu must be on top once the app has run, with no other
		// screen in between.
		app.run(10);
		assertEquals(WelcomeActivity.class, app.top().getClass());

		app.tap(R.id.othersBtn);
		// The title's background must be built from core's own otherappstitle drawable.
		assertEquals(R.drawable.otherappstitle,
				shadowOf(app.top().findViewById(R.id.otherappstitle).getBackground()).getCreatedFromResId());
	}

	@Test
	public void screensApplyTheTopicsFonts() {
		App app = App.launch();
		TextView play = app.top().findViewById(R.id.playBtn);
		assertEquals(20f, play.getTextSize(), 0f);
		assertEquals(Typeface.BOLD, play.getTypeface().getStyle());

		app.tap(R.id.rulesBtn);
		TextView title = app.top().findViewById(R.id.instructions_title);
		assertEquals(24f, title.getTextSize(), 0f);
		// Expected style of the rules title: 24 size, bold, yellow, shadow radius 2; the Home
		// button uses a smaller size of 14.
		assertEquals(Color.parseColor("#F4D03F"), title.getCurrentTextColor());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals(2f, title.getShadowRadius(), 0f);
		assertEquals(14f, ((TextView) app.top().findViewById(R.id.homeBtn)).getTextSize(), 0f);
	}

	@Test
	public void anExpansionFileServesTheTopicsArtFromItsPictures() throws IOException {
		App.newProcess();
		File zip = File.createTempFile("expansion", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The only entry carries the topic prefix, while the lookup below asks for the bare
			// name answerbutton.
			out.putNextEntry(new ZipEntry("genius_greece_answerbutton.png"));
			// The title logo's bytes serve as the picture, so the width check further down expects
			// 160.
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/genius_greece_title_logo.png")));
		}
		Application context = RuntimeEnvironment.getApplication();
		ResourceManager resources = ResourceManager.GetInstance();
		resources.Setup("genius_greece", -1, context.getPackageName(), null, context.getResources(),
				LayoutInflater.from(context), new ZipResourceFile(zip.getPath()));

		Drawable art = resources.GetDrawable("answerbutton");
		assertEquals(160, art.getIntrinsicWidth());
		// There is no entry for the highlighted variant, and GetDrawable gives null here even
		// though getInputStream throws FileNotFoundException for a missing entry.
		assertNull(resources.GetDrawable("answerbuttonhighlighted"));
	}
}

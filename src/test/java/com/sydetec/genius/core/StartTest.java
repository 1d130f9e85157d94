/*
 * Robolectric tests of the app's start and exits. A launch must end with WelcomeActivity alone on
 * the stack and all six menu buttons shown. Upgrade must send the full edition's store page, and
 * Back must empty the stack.
 */
package com.sydetec.genius.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsThroughTheSplashToTheMainMenu() {
		App app = App.launch();

		assertEquals(WelcomeActivity.class, app.top().getClass());
		// Only one activity remains, so the Splash is not kept under the menu.
		assertEquals(1, app.stack.size());
		// Nothing is answered yet, so Continue is offered from the first question
		for (int id : new int[] { R.id.playBtn, R.id.continueBtn, R.id.rulesBtn, R.id.aboutBtn, R.id.othersBtn, R.id.upgradeBtn }) {
			assertTrue(app.shown(id));
		}
	}

	@Test
	public void upgradeOpensTheFullEditionsStorePage() {
		App app = App.launch();
		app.tap(R.id.upgradeBtn);
		assertEquals("market://details?id=com.sydetec.genius.greece.full", app.sent().getDataString());
	}

	@Test
	public void backFromTheMainMenuLeavesTheApp() {
		App app = App.launch();
		app.back();
		assertTrue(app.stack.isEmpty());
	}
}

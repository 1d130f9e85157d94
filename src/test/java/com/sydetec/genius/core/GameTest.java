/*
 * Plays whole games through the App harness, tapping, swiping and pressing Back as a user would.
 * At each step it checks what the screens, the quiz model and the saved hash show. The helpers
 * build on one another: newGame reaches question 1, option and answer pick a right or
 * still-enabled wrong button, and playToTheEnd answers every question right until EndGame. Each
 * tap lets 1500 ms pass, so a screen that the app opens is already on top when the next line reads
 * it. The lite quiz has 12 questions in blocks of three, worth 4 points each when answered right
 * at the first try.
 */
package com.sydetec.genius.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sydetec.genius.core.modeldata.DatabaseHelper;
import com.sydetec.genius.core.modeldata.Question;
import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.core.util.MutableInt;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Indexed by option minus one: option 1 is answer_a_button.
	 */
	static final int[] ANSWERS = { R.id.answer_a_button, R.id.answer_b_button, R.id.answer_c_button, R.id.answer_d_button };
	/**
	 * The selected overlays, in the same order as ANSWERS.
	 */
	static final int[] SELECTED = { R.id.answer_a_button_selected, R.id.answer_b_button_selected,
			R.id.answer_c_button_selected, R.id.answer_d_button_selected };

	/** From the launcher to the first question of a new game. */
	static App newGame() {
		App app = App.launch();
		// Play opens the first block's intro, and Next on it opens question 1.
		app.tap(R.id.playBtn);
		app.tap(R.id.nextBtn);
		return app;
	}

	/** The option (1 to 4) of the current question that is right, or a wrong one still offered. */
	static int option(App app, boolean right) {
		// correctAnswer is 1-based. The search starts at option 1 and skips the right option and
		// any that fifty-fifty disabled, so at least one wrong option must still be enabled: with
		// the right option 2 and option 1 disabled, wrong ends as 3.
		int correct = modeldata.getInstance().getQuestion().correctAnswer;
		int wrong = 1;
		while (wrong == correct || !app.top().findViewById(ANSWERS[wrong - 1]).isEnabled()) {
			wrong++;
		}
		return right ? correct : wrong;
	}

	static void answer(App app, boolean right) {
		app.tap(ANSWERS[option(app, right) - 1]);
	}

	/** Answers each question right, block after block, up to the end screen. */
	static void playToTheEnd(App app) {
		// Block intros are passed with Next alone. The loop ends when Next on the last question
		// leaves both kinds of screen, which is at EndGame.
		while (app.top() instanceof QuestionActivity || app.top() instanceof NewBlock) {
			if (app.top() instanceof QuestionActivity) {
				answer(app, true);
			}
			app.tap(R.id.nextBtn);
		}
	}

	static String saved() {
		MutableInt value = new MutableInt();
		// Only the returned hash is used: the same MutableInt is given for all three out
		// parameters, so their values are dropped.
		return DatabaseHelper.GetInstance().GetTopic("genius_greece", value, value, value);
	}

	@Test
	public void newGameShowsTheFirstBlockThenItsFirstQuestion() {
		App app = App.launch();
		app.tap(R.id.playBtn);

		assertEquals(NewBlock.class, app.top().getClass());
		assertEquals("The land", app.text(R.id.newblock_title));
		assertTrue(app.text(R.id.newblock_text).startsWith("Mountains, islands and seas"));
		// Play has already saved a fresh hash, one character for each of the 12 questions, before
		// any answer.
		assertEquals("\1\1\1\1\1\1\1\1\1\1\1\1", saved());

		app.tap(R.id.nextBtn);
		assertEquals(QuestionActivity.class, app.top().getClass());
		assertEquals("What is the capital of Greece?", app.text(R.id.question_text));
		assertEquals("Athens", app.text(R.id.answer_a_button));
		assertEquals("Heraklion", app.text(R.id.answer_d_button));
		assertEquals("1/12", app.text(R.id.question_number));
		assertEquals("0", app.text(R.id.puntos));
	}

	@Test
	public void rightAndWrongAnswersAreMarkedScoredAndSaved() {
		App app = newGame();
		// Kept to compare its explanation once the screen has updated.
		Question first = modeldata.getInstance().getQuestion();
		int right = option(app, true);
		answer(app, true);

		assertTrue(App.played(R.raw.success));
		// The right option's overlay shows pressed, one right answer scores 4, and only the first
		// character of the hash changes.
		assertTrue(app.top().findViewById(SELECTED[right - 1]).isPressed());
		assertEquals("4", app.text(R.id.puntos));
		assertTrue(app.shown(R.id.explanation_layout));
		assertEquals("Right!", app.text(R.id.explanation_status));
		assertEquals(first.explanation, app.text(R.id.explanation_text));
		assertEquals('\7', saved().charAt(0));

		app.tap(R.id.nextBtn);
		int wrong = option(app, false);
		answer(app, false);

		assertTrue(App.played(R.raw.error));
		// A wrong pick shows its overlay unpressed, scores nothing and changes the second
		// character, the one of question 2.
		assertTrue(app.shown(SELECTED[wrong - 1]));
		assertFalse(app.top().findViewById(SELECTED[wrong - 1]).isPressed());
		assertEquals("4", app.text(R.id.puntos));
		assertEquals("Wrong!", app.text(R.id.explanation_status));
		assertEquals('\3', saved().charAt(1));
	}

	@Test
	public void nextMovesOnOrSkipsAndHomeBackOrSwipeLeaveAnOpenQuestion() {
		App app = newGame();
		answer(app, true);
		app.tap(R.id.nextBtn);
		assertEquals("2/12", app.text(R.id.question_number));

		// Next on an open question skips it: it moves on to 3/12 and flags question 2, index 1 in
		// the block, as skipped.
		app.tap(R.id.nextBtn);
		assertEquals("3/12", app.text(R.id.question_number));
		assertTrue(modeldata.getInstance().GetCurrentBlock().question_set.get(1).hasBeenSkipped);

		// Home, Back and a swipe to the right each return to the menu with question 3 still open,
		// and Continue goes straight back to it.
		app.tap(R.id.homeBtn);
		assertEquals(WelcomeActivity.class, app.top().getClass());
		app.tap(R.id.continueBtn);
		assertEquals("3/12", app.text(R.id.question_number));
		app.back();
		assertEquals(WelcomeActivity.class, app.top().getClass());
		app.tap(R.id.continueBtn);
		// A positive dx swipes to the right.
		app.swipe(R.id.questionTop, 300);
		assertEquals(WelcomeActivity.class, app.top().getClass());
	}

	@Test
	public void lifelinesHalveTheAnswersOnceAndAskAFriend() {
		App app = newGame();
		app.tap(R.id.questionBtn);
		assertTrue(app.shown(R.id.lifeline_frame));
		// Fifty-fifty disables exactly two options, never the right one. The loop fails on a
		// disabled correct option and counts the disabled ones.
		app.tap(R.id.halfBtn);

		assertFalse(app.shown(R.id.lifeline_frame));
		int correct = option(app, true);
		int disabled = 0;
		for (int i = 0; i < 4; i++) {
			boolean enabled = app.top().findViewById(ANSWERS[i]).isEnabled();
			assertTrue(enabled || i != correct - 1);
			disabled += enabled ? 0 : 1;
		}
		assertEquals(2, disabled);

		// Still used when the question comes back
		app.tap(R.id.homeBtn);
		// Continue reopens question 1, and its used lifeline stays disabled.
		app.tap(R.id.continueBtn);
		assertEquals("1/12", app.text(R.id.question_number));
		assertFalse(app.top().findViewById(R.id.halfBtn).isEnabled());

		app.tap(R.id.questionBtn);
		app.tap(R.id.mailBtn);
		// The mail lifeline sends a chooser. The mail itself is the chooser's EXTRA_INTENT, with
		// the question and all four options in its text.
		Intent mail = app.sent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Help me with Greece Quiz", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am playing Greece Quiz. Do you know the answer? What is the capital of Greece? A: Athens B: Thessaloniki C: Patras D: Heraklion",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// A question with a picture attaches it from the app's own resources
		modeldata.getInstance().getQuestion().image = "genius_greece_parthenon.jpg";
		// The image name is set directly on the model's current question, so the next mail
		// attaches it as a jpeg taken from the app's resources.
		app.tap(R.id.mailBtn);
		mail = app.sent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", mail.getType());
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("android.resource://" + app.top().getPackageName() + "/"));

		// The Facebook link carries the question URL-encoded: spaces as %20 and the question mark
		// as %3F.
		app.tap(R.id.facebookBtn);
		String link = app.sent().getDataString();
		assertTrue(link.startsWith("http://www.facebook.com/dialog/feed?"));
		assertTrue(link.contains("What%20is%20the%20capital%20of%20Greece%3F"));

		app.tap(R.id.lifelineBackBtn);
		assertFalse(app.shown(R.id.lifeline_frame));
	}

	@Test
	public void statsShowScoreLevelAndCounts() {
		App app = newGame();
		answer(app, true);
		app.tap(R.id.nextBtn);
		answer(app, false);
		app.tap(R.id.nextBtn);
		// Next skips question 3 and opens the second block's intro; the Next after it reaches
		// question 4, where the stats are read.
		app.tap(R.id.nextBtn);
		app.tap(R.id.nextBtn);

		app.tap(R.id.statsBtn);
		assertTrue(app.shown(R.id.stats_frame));
		// 4 points is below a quarter of 48, so Tourist. Unanswered is 1, not 10, so questions not
		// yet reached are not counted.
		assertEquals("4 points", app.text(R.id.score_text));
		assertEquals("Level: Tourist", app.text(R.id.level_text));
		assertEquals("1", app.text(R.id.unanswered_text));
		assertEquals("1", app.text(R.id.wrong_text));
		assertEquals("1", app.text(R.id.right_text));

		app.tap(R.id.statsBackBtn);
		assertFalse(app.shown(R.id.stats_frame));
	}

	@Test
	public void theExplanationIsSharedOnFacebookAndByMail() {
		App app = newGame();
		answer(app, true);
		String explanation = modeldata.getInstance().getQuestion().explanation;

		app.tap(R.id.explanation_facebookBtn);
		// The shared text is the explanation plus a fixed suffix naming the quiz, URL-encoded in
		// the link and plain in the mail.
		assertTrue(app.sent().getDataString().contains(Uri.encode(explanation + " (learnt with Greece Quiz)")));

		app.tap(R.id.explanation_mailBtn);
		Intent mail = app.sent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(explanation + " (learnt with Greece Quiz)", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void movingPastABlockOpensTheNextBlocksIntro() {
		App app = newGame();
		// Three right answers, each followed by Next, end the first block of three.
		for (int i = 0; i < 3; i++) {
			answer(app, true);
			app.tap(R.id.nextBtn);
		}

		assertEquals(NewBlock.class, app.top().getClass());
		assertEquals("Ancient history", app.text(R.id.newblock_title));
		// The intro's middle background is the lite app's package resource for block 2.
		assertEquals(com.sydetec.genius.greece.lite.R.drawable.genius_greece_blockintrobackground2,
				shadowOf(app.top().findViewById(R.id.new_block_background_middle).getBackground()).getCreatedFromResId());

		// A swipe to the left on the intro works like Next.
		app.swipe(R.id.blockbackgroundtop, -300);
		assertEquals(QuestionActivity.class, app.top().getClass());
		assertEquals("4/12", app.text(R.id.question_number));
	}

	@Test
	public void theEndScreenShowsTheResultAndSharesIt() {
		App app = newGame();
		playToTheEnd(app);

		assertEquals(EndGame.class, app.top().getClass());
		// 12 right answers at 4 points each give the maximum of 48, which is past the top
		// threshold of 36, so Philosopher.
		assertEquals("You completed Greece Quiz with 48 points", app.text(R.id.endgame_title));
		assertEquals("PHILOSOPHER", app.text(R.id.endgame_level));
		assertEquals("12", app.text(R.id.right_text));
		assertEquals("0", app.text(R.id.wrong_text));
		assertTrue(App.played(R.raw.sound_ending));

		String message = Uri.encode("I scored 48 points in Greece Quiz: my level is Philosopher!");
		app.tap(R.id.facebookBtn);
		assertTrue(app.sent().getDataString().startsWith("http://www.facebook.com/dialog/feed?"));
		assertTrue(app.sent().getDataString().contains(message));
		app.tap(R.id.twitterBtn);
		// The Twitter link is exact: the encoded message is appended to the status parameter.
		assertEquals("http://twitter.com/home?status=" + message, app.sent().getDataString());

		// A finished game leaves nothing to continue
		assertFalse(App.launch().shown(R.id.continueBtn));
	}

	@Test
	public void theLiteEndScreenOffersTheFullEdition() {
		App app = newGame();
		playToTheEnd(app);

		// Next, then Buy: the store page, and Other products back from it
		Activity end = app.top();
		// Next on the lite end screen asks through a dialog, whose negative button is Buy.
		app.tap(R.id.nextBtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.run(1000);
		// Buy starts the store page for a result, with request code 10. A cancelled result then
		// opens Other products.
		assertEquals("market://details?id=com.sydetec.genius.greece.full", app.sent().getDataString());
		assertEquals(10, shadowOf(end).getNextStartedActivityForResult().requestCode);
		// follow() finds nothing new here, so sent() returns the same store intent, which is
		// handed back as the cancelled result.
		shadowOf(end).receiveResult(app.sent(), Activity.RESULT_CANCELED, null);
		app.run(1000);
		assertEquals(OtherProductsActivity.class, app.top().getClass());

		// Back, then Don't buy
		app.open(new Intent(app.top(), EndGame.class));
		app.run(1000);
		// EndGame has been opened again by hand over Other products. Back shows the dialog too,
		// and its positive button, Don't buy, also leads to Other products.
		app.back();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.run(1000);
		assertEquals(OtherProductsActivity.class, app.top().getClass());

		// A swipe to the left, then the dialog cancelled
		app.open(new Intent(app.top(), EndGame.class));
		app.run(1000);
		// A left swipe shows the dialog as well, and cancelling it also leads to Other products.
		app.swipe(R.id.endgametop, -300);
		ShadowDialog.getLatestDialog().cancel();
		app.run(1000);
		assertEquals(OtherProductsActivity.class, app.top().getClass());
		// Every end screen opened in this test has finished and left the stack.
		assertEquals(0, app.stack.stream().filter(controller -> controller.get() instanceof EndGame).count());
	}

	@Test
	public void continueResumesTheSavedGameAfterARestart() {
		App app = newGame();
		answer(app, true);
		app.tap(R.id.nextBtn);
		app.tap(R.id.nextBtn);
		app.tap(R.id.questionBtn);
		app.tap(R.id.halfBtn);
		answer(app, false);

		// A new process reads the progress saved in the database, as a restart would.
		app = App.launch();
		assertTrue(app.shown(R.id.continueBtn));
		app.tap(R.id.continueBtn);
		// The game resumes at question 4, after the last answered one, though Next was never
		// tapped after it. The score stays at 4 because the wrong answer added nothing.
		assertEquals("4/12", app.text(R.id.question_number));
		assertEquals("4", app.text(R.id.puntos));
		// Question 4 is in block two, so the first block is the previous one. Each flag of its
		// three questions is restored: answered right, skipped, and answered wrong after
		// fifty-fifty.
		List<Question> first_block = modeldata.getInstance().GetPreviousBlock().question_set;
		assertTrue(first_block.get(0).alreadyAnswered && first_block.get(0).success);
		assertTrue(!first_block.get(1).alreadyAnswered && first_block.get(1).hasBeenSkipped);
		assertTrue(first_block.get(2).alreadyAnswered && !first_block.get(2).success && first_block.get(2).hasBeenHalved);
	}
}

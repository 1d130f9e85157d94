/*
 * Checks the quiz model's rules directly through its public methods and question flags, not
 * through screens. Each test starts from App.launch, so the model holds the lite quiz of 12
 * questions in 4 blocks, with its saved progress. resetAnswers clears that progress where a test
 * needs a fresh score. The Question objects made here with new Question() only feed scores and the
 * hash round trip.
 */
package com.sydetec.genius.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sydetec.genius.core.modeldata.DatabaseHelper;
import com.sydetec.genius.core.modeldata.Question;
import com.sydetec.genius.core.modeldata.modeldata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the quiz model, on the quiz that the app loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Set in start() to the singleton that the launch loaded.
	 */
	private modeldata model;

	@Before
	public void start() {
		// A full launch runs past the splash, so the model is loaded just as the app loads it.
		App.launch();
		model = modeldata.getInstance();
	}

	@Test
	public void theLiteQuizLeavesOutTheElementsMarkedNotLite() {
		assertTrue(model.lite_quiz);
		assertEquals(12, model.getNumQuestions());
		assertEquals(4, model.getNumBlocks());
		assertEquals("What is the highest mountain of Greece?", model.GetCurrentBlock().question_set.get(2).text);

		// A second process, started at Splash with its own extras rather than from the launcher,
		// loads the same topic as the full quiz: 15 questions instead of 12.
		App.newProcess();
		App app = new App();
		app.open(new Intent(RuntimeEnvironment.getApplication(), Splash.class)
				.putExtra("topic", "genius_greece").putExtra("questions", 150));
		app.run(2500);
		assertFalse(modeldata.getInstance().lite_quiz);
		assertEquals(15, modeldata.getInstance().getNumQuestions());
	}

	@Test
	public void aRightAnswerScoresFourHalvedAfterASkipAndAgainAfterFiftyFifty() {
		// Points add up over the calls: 4, then 2 when skipped, 1 when skipped and halved, and 2
		// when only halved, giving 4, 6, 7, 9.
		model.resetAnswers();
		Question q = new Question();
		model.correctAnswer(q);
		assertEquals(4, model.getPuntos());
		q.hasBeenSkipped = true;
		model.correctAnswer(q);
		assertEquals(6, model.getPuntos());
		q.hasBeenHalved = true;
		model.correctAnswer(q);
		assertEquals(7, model.getPuntos());
		q.hasBeenSkipped = false;
		model.correctAnswer(q);
		assertEquals(9, model.getPuntos());
	}

	@Test
	public void levelsRiseAtAQuarterAHalfAndThreeQuartersOfTheMaximum() {
		// 12 questions: at most 48 points, levels at 12, 24 and 36
		model.resetAnswers();
		// Each round adds 4 + 4 + 2 = 10 and stays one level below, then 2 more reach the
		// threshold exactly: 10 then 12, 22 then 24, 34 then 36. Reaching a threshold is therefore
		// enough to rise.
		Question full = new Question();
		Question halved = new Question();
		halved.hasBeenHalved = true;
		String[] levels = { "Tourist", "Traveller", "Historian", "Philosopher" };
		for (int level = 0; level < 3; level++) {
			model.correctAnswer(full);
			model.correctAnswer(full);
			model.correctAnswer(halved);
			assertEquals(levels[level], model.getLevelString());
			model.correctAnswer(halved);
			assertEquals(levels[level + 1], model.getLevelString());
		}
	}

	@Test
	public void theNextQuestionIsTheNextOpenOneThenTheSkippedOnesWrappingAround() {
		// Question indexes are 0-based and blocks hold three. Question 0 can be skipped, but an
		// answered question can't (false at question 1). NextQuestion is false for 0 to 1 and 1 to
		// 2, and true for 2 to 3, where the second block starts and block 0 counts as completed.
		model.resetAnswers();
		assertTrue(model.markAsSkippedQuestion());
		assertFalse(model.NextQuestion());
		assertEquals(1, model.GetQuestionNumber());
		model.answerQuestion(1);
		assertFalse(model.markAsSkippedQuestion());
		assertFalse(model.NextQuestion());
		model.answerQuestion(1);
		assertTrue(model.NextQuestion());
		assertEquals(3, model.GetQuestionNumber());
		assertEquals(0, model.GetCompletedBlock());

		// After index 11 is answered, the only open question is the skipped index 0, so the search
		// wraps to it. Once all are answered, NextQuestion stays at 0.
		for (int i = 3; i < 12; i++) {
			model.answerQuestion(1);
			model.NextQuestion();
		}
		assertEquals(0, model.GetQuestionNumber());
		assertFalse(model.allAnswered());
		model.answerQuestion(1);
		assertTrue(model.allAnswered());
		model.NextQuestion();
		assertEquals(0, model.GetQuestionNumber());
	}

	@Test
	public void eachFlagOfAQuestionSurvivesItsHashCharacter() {
		// All 16 combinations of the four flags, one bit each. The hash character is never 0, and
		// decoding it gives every flag back.
		for (int flags = 0; flags < 16; flags++) {
			Question q = new Question();
			q.alreadyAnswered = (flags & 1) != 0;
			q.success = (flags & 2) != 0;
			q.hasBeenSkipped = (flags & 4) != 0;
			q.hasBeenHalved = (flags & 8) != 0;
			char hash = q.GetHashRepresentation();
			assertNotEquals(0, hash);
			Question back = new Question(hash);
			assertEquals(q.alreadyAnswered, back.alreadyAnswered);
			assertEquals(q.success, back.success);
			assertEquals(q.hasBeenSkipped, back.hasBeenSkipped);
			assertEquals(q.hasBeenHalved, back.hasBeenHalved);
		}
	}

	@Test
	public void aFreshTopicOrAShortSavedHashLeavesItsQuestionsOpenAndALongerHashIsCut() {
		// A fresh launch in a new process starts with nothing answered.
		assertEquals(0, model.getNumCorrectAnswers() + model.getNumIncorrectAnswers());

		// The saved hash has two characters for 12 questions, with 8 points and question 1.
		// Questions past the end of the hash stay open, so 11 of 12 are open and only index 1
		// counts as answered right.
		DatabaseHelper.GetInstance().UpdateTopic("genius_greece", "\1\7", 8, 1, 0);
		model.LoadPersistence();
		assertEquals(8, model.getPuntos());
		assertEquals(1, model.GetQuestionNumber());
		assertEquals(11, model.getNumQuestions() - model.getNumCorrectAnswers() - model.getNumIncorrectAnswers());
		assertFalse(model.GetCurrentBlock().question_set.get(0).alreadyAnswered);
		assertTrue(model.GetCurrentBlock().question_set.get(1).success);

		// A 16-character hash for 12 questions still loads. Made of the character a new game
		// saves, it leaves every question open.
		DatabaseHelper.GetInstance().UpdateTopic("genius_greece", "\1\1\1\1\1\1\1\1\1\1\1\1\1\1\1\1", 0, 0, 0);
		model.LoadPersistence();
		assertEquals(0, model.getNumCorrectAnswers() + model.getNumIncorrectAnswers());
	}
}

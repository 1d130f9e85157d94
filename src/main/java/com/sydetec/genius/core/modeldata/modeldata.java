package com.sydetec.genius.core.modeldata;

import android.content.Context;
import android.util.Xml;

import com.sydetec.genius.core.ResourceManager;
import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.MutableInt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Class that represents the data and all the logic of the game logic.
 * 
 * Block and question structure and access.
 * Block selection, question selection.
 * Score.
 * Levels.
 * 
 */

public class modeldata {
	/*
	 * Score of the quiz.
	 * Number of the block and question in turn.
	 * Levels.
	 * List of blocks that will have the questions.
	 */
	private int puntos, currentLevel, current_block, current_question, completed_block;
	private List<Block> blockSet;
	private List<Question> questionSet; // Question ArrayList.
	private StringBuilder hash;
	private String topic;

	private final int ADD_PUNTOS = 2;

	/**
	 * Created eagerly; the context and topic must still be set before loading data.
	 */
	private static modeldata INSTANCE = new modeldata();
	private Context context;
	public int newadd_counter;
	/**
	 * True when ResourceManager reports -1 questions, meaning only elements marked lite are
	 * loaded.
	 */
	public boolean lite_quiz; // This members will be true when the quiz is in lite version

    /***
     * ReSet all instances and data
     */
	public modeldata() {
		context = null;
		newadd_counter = 0;
		Reset();
	}

    /***
     * Singleton pattern implementation.
     * @return The only instance of this class, created when program is executed.
     */
	public static modeldata getInstance() {
		return INSTANCE;
	}

    /***
     * Set the context of the current application/activity
     * @param context
     */
	public void SetContext(Context context) {
		this.context = context;
		lite_quiz = (ResourceManager.GetInstance().GetQuestionsNumber() == Constants.LITEQUIZ);
	}

    /***
     * ReSet variables of the blocks of questions
     */
	private void Reset() {
		puntos = 0;
		currentLevel = 0;
		current_block = 0;
		current_question = 0;
		hash = null;
		blockSet = new ArrayList<Block>();
	}

    /***
     * Set the topic that will be loaded and fresh questions available
     * @param the name of the topic that will be used
     */
	public void SetTopic(String topic) {
		// Case-insensitive comparison; switching topic clears progress, but the same topic keeps
		// it.
		if (!topic.equalsIgnoreCase(this.topic)) {
			this.topic = new String(topic);
			Reset();
		}
	}

    /***
     * all the data structures related to quiz parts are re-set. Default questions and hash.
     */
	public void resetAnswers() {
		puntos = 0;
		currentLevel = 0;
		current_block = 0;
		current_question = 0;
		for (Question q: questionSet) {
			q.Reset();
		}

		// One character per question, each 0x0001, the encoding of a question with all flags
		// cleared.
		char[] char_array = new char[ResourceManager.GetInstance().GetQuestionsNumber()];
		Arrays.fill(char_array, (char) 0x0001);
		hash = new StringBuilder(new String(char_array));

		Commit();
	}

	public void correctAnswer(Question q) {

		// Calculate score
		int extra_score = 4;
		// Full answer scores 4; a skip halves it to 2 and halving as well leaves 1.
		if (q.hasBeenSkipped) extra_score /= 2;
		if (q.hasBeenHalved) extra_score /= 2;
		puntos += extra_score;

		// Check levels
		int num_questions = questionSet.size();
		// Levels are thresholds of the maximum of 4 points per question. Example: 10 questions
		// gives 40, so 30 points reaches level 3, 20 level 2, 10 level 1.
		float max_score = num_questions * 4.0f;
		int newLevel = 0;
		if (puntos >= Constants.LEVEL3_SCORE_PERCENTAGE * max_score) newLevel = 3;
		else if (puntos >= Constants.LEVEL2_SCORE_PERCENTAGE * max_score) newLevel = 2;
		else if (puntos >= Constants.LEVEL1_SCORE_PERCENTAGE * max_score) newLevel = 1;
		currentLevel = newLevel;

	}
		
	public String getLevelString() {
		// Levels 0 to 3 map to the strings nivel1 to nivel4.
		switch (currentLevel) {
			case 1:
                return ResourceManager.GetInstance().GetString("nivel2");
			case 2:
                return ResourceManager.GetInstance().GetString("nivel3");
			case 3:
                return ResourceManager.GetInstance().GetString("nivel4");
		}
        return ResourceManager.GetInstance().GetString("nivel1");
	}
	
	/*
	 * Pre: question has been answered previously.
	 * Post: in the first parameter the block of the next question is returned.
	 * in the second parameter the position in the block of the next question is returned.
	 */
	private void GetNextQuestion(MutableInt block_out, MutableInt question_out) {
		
		// Search for an unanswered question in the remaining questions of the block.
		int current = GetQuestionNumber() + 1;
		int size = getNumQuestions();
		// First scans forward from the question after the current one to the end of the whole set.
		while ((current < size) && (questionSet.get(current).alreadyAnswered)) {
			++current;
		}
		if (current == size) {
			current = 0;
			// Then wraps around and scans from the start up to and including the current question.
			while ((current < GetQuestionNumber() + 1) && (questionSet.get(current).alreadyAnswered)) {
				++current;
			}
		}
		
		// No more unanswered questions: both scans ended on an answered question or at the end.
		if ((current == size) || questionSet.get(current).alreadyAnswered) {
			// Every question answered: falls back to the first question.
			current = 0;
		}

		block_out.value = questionSet.get(current).block;
		question_out.value = questionSet.get(current).question;
		
	}
	
	/*
	 * Moves to the next unanswered question.
	 * Pre: Question has been answered by the user.
	 * Returns true if the block has changed, false otherwise.
	 */
	public boolean NextQuestion() {
		int actual_block = current_block;
		MutableInt next_block = new MutableInt();
		MutableInt next_question = new MutableInt();
		
		GetNextQuestion(next_block,next_question);
		
		current_block = next_block.value;
		current_question = next_question.value;

		// completed_block is updated only when the move crosses into another block.
		if (actual_block != current_block) {
			completed_block = actual_block;
		}
		
		return (actual_block != current_block);
	}
	
	/*
	 * Get the current score.
	 */
	public int getPuntos() {
		return puntos;
	}

    /***
     * @return The number of the question in the problem set
     */
	public int GetQuestionNumber() {
		return blockSet.get(current_block).questions_offset + current_question;
	}

    /***
     * @return The number of the block in the problem set
     */
	public int GetBlockNumber() {
		return current_block;
	}

    /***
     * @return The current question
     */
	public Question getQuestion() {
		return blockSet.get(current_block).question_set.get(current_question);
	}
	
	/*
	 * Get the total number of questions.
	 */
	public int getNumQuestions() {
		return questionSet.size();
	}
	
	/*
	 * Get the last completed block.
	 */
	public int GetCompletedBlock() {
		return completed_block;
	}
	
	/*
	 * Get the number of blocks.
	 */
	public int getNumBlocks() {
		return blockSet.size();
	}
	
	public boolean allAnswered() {
		boolean result = true;
		for (Question q : questionSet) {
			result = result && q.alreadyAnswered;
			if (!result) break;
		}

		return result;
	}

    /***
     * @return if the current question has already been answered or not
     */
	public boolean currentAnswered() {
		return blockSet.get(current_block).question_set.get(current_question).alreadyAnswered;
	}
	
	public int getNumCorrectAnswers() {
		int result = 0;
		for (Question q : questionSet) {
			if (q.alreadyAnswered && q.success) ++result;
		}
		return result;
	}
	
	public int getNumIncorrectAnswers() {
		int result = 0;
		for (Question q : questionSet) {
			if (q.alreadyAnswered && !q.success) ++result;
		}
		return result;
	}
	
	public int getNumSkippedQuestions() {
		int result = 0;
		for (Question q : questionSet) {
			if (q.hasBeenSkipped) ++result;
		}
		return result;
	}

	public Block GetCurrentBlock() {
		return blockSet.get(current_block);
	}

	public Block GetPreviousBlock() {
		int previous_block = current_block;
		// On the first block this wraps to the last block.
		if (current_block == 0) previous_block = blockSet.size();
		return blockSet.get(previous_block - 1);
	}
	
	/**
	 * Returns false and changes nothing if the question was already answered.
	 */
	public boolean markAsSkippedQuestion() {
		boolean ok = false;
		Question q = blockSet.get(current_block).question_set.get(current_question);
		if (!q.alreadyAnswered) {
			ok = true;
			q.hasBeenSkipped = true;
			hash.setCharAt(GetQuestionNumber(),q.GetHashRepresentation());
			// Saves the next question as the resume point so reopening the topic skips past this
			// one.
			CommitOnNextQuestion();
		}
		return ok;
	}
	
	public void markAsHalvedQuestion() {
		Question q = blockSet.get(current_block).question_set.get(current_question);
		q.hasBeenHalved = true;
		hash.setCharAt(GetQuestionNumber(),q.GetHashRepresentation());
		// Saves the current position, since halving keeps the user on the same question.
		Commit();
	}

    public boolean answerQuestion(int option) {
        boolean success;
        Question q = blockSet.get(current_block).question_set.get(current_question);
        q.alreadyAnswered = true;
        q.success = (q.correctAnswer == option);
		hash.setCharAt(GetQuestionNumber(), q.GetHashRepresentation());
        success = q.success;
        if (success) {
            correctAnswer(q);
        }

		CommitOnNextQuestion();

        return success;
    }

	public void Commit() {

		// Persists the current position; topic and hash must be set before calling.
		DatabaseHelper.GetInstance().UpdateTopic(topic, hash.toString(), puntos, current_question, current_block);

	}

    public void CommitOnNextQuestion() {
		MutableInt next_question = new MutableInt();
		MutableInt next_block = new MutableInt();
		GetNextQuestion(next_block, next_question);

		DatabaseHelper.GetInstance().UpdateTopic(topic, hash.toString(), puntos, next_question.value, next_block.value);
	}

	public void LoadData(int xml_ID) {

		System.out.println("LoadData");

		questionSet = new ArrayList<Question>();
		blockSet = new ArrayList<Block>();

		try (InputStream quiz_data = context.getResources().openRawResource(xml_ID)) {
			Xml.parse(
					quiz_data,
					Xml.Encoding.UTF_8,
					new DefaultHandler() {

						Block actual_block = null;
						int count = 0;
						boolean lite_quiz = (ResourceManager.GetInstance().GetQuestionsNumber() == Constants.LITEQUIZ);

						@Override
						public void startDocument() throws SAXException {
							super.startDocument();
						}

						@Override
						public void startElement(String uri, String localName, String name, Attributes atts)
								throws SAXException {

							super.startElement(uri, localName, name, atts);

							// Outside lite mode every element is accepted; in lite mode, elements
							// with no lite attribute or with lite="yes" are accepted.
							if ((!lite_quiz) || (atts.getValue("lite") == null) || (atts.getValue("lite") != null) && (atts.getValue("lite").equalsIgnoreCase("yes"))) {

								if (localName.equalsIgnoreCase("question")) {

									Question q = new Question();
									q.text = atts.getValue("text").toString();
									String image = atts.getValue("image").toString();
									// Non-empty image names are prefixed with the topic so each
									// topic's images have their own resource names.
									if (image.compareTo("") != 0) {
										image = new String(topic + "_" + image);
									}
									q.image = image;
									q.answerA = atts.getValue("answerA").toString();
									q.answerB = atts.getValue("answerB").toString();
									q.answerC = atts.getValue("answerC").toString();
									q.answerD = atts.getValue("answerD").toString();
									q.correctAnswer = Integer.parseInt(atts.getValue("correctAnswer").toString());
									q.explanation = atts.getValue("explanation").toString();
									q.Reset();
									// Marked answered until LoadPersistence decodes the saved
									// state, so unloaded entries never count as pending.
									q.alreadyAnswered = true;
									// Relies on a block element before any question; otherwise
									// actual_block is null and the parse stops.
									q.block = blockSet.size() - 1;
									q.question = actual_block.question_set.size();
									actual_block.question_set.add(q);
									questionSet.add(q);
									++count;
								} else if (localName.equalsIgnoreCase("block")) {
									// The offset is the count of questions accepted so far, so
									// offsets follow the flat question order.
									actual_block = new Block(
											atts.getValue("introduction").toString(),
											atts.getValue("title").toString(),
											count);
									blockSet.add(actual_block);
								}

							}

						}

						@Override
						public void endElement(String uri, String localName, String name)
								throws SAXException {

							super.endElement(uri, localName, name);
						}
					});
		}
		catch (Exception e) {
			// A parse failure keeps whatever was read before it; the question count below reflects
			// only that.
			System.err.println(e);
		}
		// From here on GetQuestionsNumber returns the loaded count, which sets the hash length.
		ResourceManager.GetInstance().SetQuestionsNumber(questionSet.size());

	}

    /***
     * Load data from disk
     */
	public void LoadPersistence() {
		MutableInt loaded_score = new MutableInt();
		MutableInt loaded_question = new MutableInt();
		MutableInt loaded_block = new MutableInt();
		String topic_temp = DatabaseHelper.GetInstance().GetTopic(topic, loaded_score, loaded_question, loaded_block);

		current_question = loaded_question.value;
		current_block = loaded_block.value;
		puntos = loaded_score.value;

		if (topic_temp == null) {

			// Create hash.
			byte[] byte_array = new byte[ResourceManager.GetInstance().GetQuestionsNumber()];
			// Assign default value to each component of hash: a fresh, unanswered question.
			Arrays.fill(byte_array, (byte)0x01);
			hash = new StringBuilder(new String(byte_array));


		} else {
			// A saved hash shorter than the question count is padded with fresh questions (0x01); a
			// longer one is cut to that count.
			if (topic_temp.length() < ResourceManager.GetInstance().GetQuestionsNumber()) {
				int length = ResourceManager.GetInstance().GetQuestionsNumber()-topic_temp.length();
				byte[] byte_array = new byte[length];
				Arrays.fill(byte_array, (byte)0x01);
				topic_temp = topic_temp.concat(new String(byte_array));
			}
			hash = new StringBuilder(topic_temp.substring(0, ResourceManager.GetInstance().GetQuestionsNumber()));
		}
		
		// Requires LoadData to have filled questionSet with at least as many questions as the hash
		// length.
		for (int i = 0; i < hash.length(); ++i) {
			questionSet.get(i).ParseHashRepresentation(hash.charAt(i));
		}
		
	}
	
}

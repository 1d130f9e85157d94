/*
 * Holds one titled block of quiz questions, the question list it owns, and where its questions
 * start in the quiz-wide numbering.
 */
package com.sydetec.genius.core.modeldata;

import java.util.ArrayList;
import java.util.List;

public class Block {
	public List<Question> question_set;
	public int questions_offset;
	public String introduction;
	public String title;
	
	public Block(String introduction, String title, int questions_offset) {
		this.introduction = new String(introduction);
		this.title = new String(title);
		this.questions_offset = questions_offset;
		question_set = new ArrayList<Question>();
	}
}

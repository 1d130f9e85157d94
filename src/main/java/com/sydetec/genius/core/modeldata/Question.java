/*
 * Holds one multiple-choice question with its position, content and answer state, and packs the
 * four state flags into one char so a topic's progress can be stored as a string.
 */
package com.sydetec.genius.core.modeldata;

public class Question {
	// Position of the question
	public int question;
	public int block;

	// Question content
	public String text;
	public String image;
	public String answerA;
	public String answerB;
	public String answerC;
	public String answerD;
	public int correctAnswer;
	public String explanation;

	// State variables
	public boolean alreadyAnswered;
	public boolean success;
	public boolean hasBeenSkipped;
	public boolean hasBeenHalved;

	public Question() { }

	public Question(char hash_representation) {
		ParseHashRepresentation(hash_representation);
	}
	/**
	 * Bit 0 is always set, so a fresh question encodes as 1; for example, answered and successful
	 * gives 1 + 2 + 4 = 7.
	 */
	public char GetHashRepresentation() {
		int hash_representation = 1;
		hash_representation += (alreadyAnswered?0x01:0x00) << 1;
		hash_representation += (success?1:0) << 2;
		hash_representation += (hasBeenSkipped?1:0) << 3;
		hash_representation += (hasBeenHalved?1:0) << 4;
		return (char) hash_representation;
	}

	/**
	 * Bit 0 is not read, so the chars 1 and 0 both parse to all four flags false.
	 */
	public void ParseHashRepresentation(char hash_representation) {
		alreadyAnswered = (hash_representation & (0x01 << 1)) != 0x00;
		success = (hash_representation & (0x01 << 2)) != 0x00;
		hasBeenSkipped = (hash_representation & (0x01 << 3)) != 0x00;
		hasBeenHalved = (hash_representation & (0x01 << 4)) != 0x00;
	}
	public void Reset() {
		alreadyAnswered = false;
		success = false;
		hasBeenSkipped = false;
		hasBeenHalved = false;
	}

}

package com.sydetec.genius.core.modeldata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydetec.genius.core.util.MutableInt;

public class DatabaseHelper extends SQLiteOpenHelper {

	static final String database = "Genius";
	static final String questions_table = "questions";
	static final String idCol = "_id";
	static final String topicCol = "topic";
	static final String hashCol = "hash";
	static final String questionCol = "question";
	static final String blockCol = "block";
	static final String scoreCol = "score";
	
	private static DatabaseHelper instance = null;
	
	/**
	 * Only the first call creates the helper; later contexts are ignored. GetInstance returns null
	 * until this has run.
	 */
	public static void SetInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
	}

	public static DatabaseHelper GetInstance() {
		return instance;
	}

	private DatabaseHelper(Context context) {
		// Database version 1; raising it runs onUpgrade, which drops all saved progress.
		super(context, database, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	 	db.execSQL("CREATE TABLE " + questions_table +
	 	" (" + idCol + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	 	+ topicCol + " TEXT, "
	 	+ hashCol + " BLOB, "
	 	+ questionCol + " INTEGER, "
	 	+ blockCol + " INTEGER, "
	 	+ scoreCol + " INTEGER)");	 	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard every stored topic rather than migrating rows.
		db.execSQL("DROP TABLE IF EXISTS " + questions_table);
		onCreate(db);
	}

    /***
     * Check the DataBase existence using the topic.
     * @param topic The topic that will be checked if exist in the database.
     * @return True when the topic is in the database or the query fails, false otherwise.
     */
	public boolean TopicExists(String topic) {
		// Starts true so a failed query reports the topic as present, which makes UpdateTopic try
		// an update instead of inserting a duplicate row.
		boolean result = true;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = this.getReadableDatabase();
			cur = db.query(	questions_table, null, topicCol + "=?", new String[] {topic}, null, null, null);
			if (cur.moveToFirst()) {
				result =  true;
			} else {
				result = false;
				cur.close();
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			// Runs even when the branch above already closed the cursor; if the query threw, cur
			// is still null here.
			cur.close();
		}
		return result;
	}

    /***
     * Get the data of the topic and places the necessary data into the out parameters
     * @param topic The topic whose data will be retrieved
     * @param score_out Output parameter, will contain the score of the topic once function returns
     * @param question_out Output parameter, will contain the number of the last question in the topic
     * @param block_out Output parameter, will contain the number of the last block in the topic
     * @return The hash string of the topic, in which every question is represented by a character
     */
	public String GetTopic(String topic, MutableInt score_out, MutableInt question_out, MutableInt block_out) {
		String hash_out = null;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = this.getReadableDatabase();

			// Only the first matching row is read; rows are expected to be unique per topic.
			cur = db.query(questions_table, null, topicCol + "=?", new String[]{topic}, null, null, null);
			if (cur.moveToFirst()) {
                try {
                    // The hash is stored as bytes from String.getBytes and rebuilt with the
                    // platform charset, so it round-trips only for characters that encode to
                    // single bytes, such as the small flag values Question produces.
                    hash_out = new String(cur.getBlob(cur.getColumnIndex(hashCol)));
                    question_out.value = cur.getInt(cur.getColumnIndex(questionCol));
                    block_out.value = cur.getInt(cur.getColumnIndex(blockCol));
                    score_out.value = cur.getInt(cur.getColumnIndex(scoreCol));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			cur.close();
		}
		return hash_out;
	}

    /***
     * Update the data in the database for the specified topic
     */
	public void UpdateTopic(String topic, String hash, int score, int question, int block) {
        SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(topicCol, topic);
            cv.put(hashCol, hash.getBytes());
            cv.put(questionCol, question);
            cv.put(blockCol, block);
            cv.put(scoreCol, score);

            // TopicExists opens its own readable handle; the insert-or-update decision is not
            // atomic.
            if (!TopicExists(topic)) {
                db.insert(questions_table, null, cv);
            } else {
                db.update(questions_table, cv, topicCol + "=?", new String[] {topic});
            }
            // Skipped when insert or update throws, leaving the handle open.
            db.close();

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

}

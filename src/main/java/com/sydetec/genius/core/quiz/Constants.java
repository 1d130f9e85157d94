/*
 * Holds shared constants: animation durations, delays and offsets, message and state codes, sound
 * indices, gesture thresholds, the base URL for the app catalogue, and three ascending score
 * fractions. Many timings are built from other constants, so changing a base value also shifts
 * every value defined from it.
 */
package com.sydetec.genius.core.quiz;

/**************************************************************************************************/

public class Constants
{
	public static final int LITEQUIZ = -1;
	public static final int FULLQUIZ = 150;
	public static final int FULLSEXQUIZ = 100;
	
	public static final int NEWBLOCK = 0;
	public static final int ENDGAME = 1;
	public static final int CONTINUEBUTTON = 2;
	public static final int RULESBUTTON = 3;
	/**
	 * PLAYBUTTON equals ENDGAME (both 1), so a switch over codes from both groups cannot tell
	 * these two apart.
	 */
	public static final int PLAYBUTTON = 1;
	public static final int MAINMENUTABBARINDURATION = 300;
	/**
	 * Works out to 250, which is 50 less than the entrance duration; the exit delay two lines down
	 * is 200 - 200 = 0.
	 */
	public static final int MAINMENUTABBARINDELAY = MAINMENUTABBARINDURATION - 50;
	public static final int MAINMENUTABBAROUTDURATION = 200;
	public static final int MAINMENUTABBAROUTDELAY = MAINMENUTABBAROUTDURATION - 200;
	public static final int TABBARINDURATION = 200;
	public static final int TABBARINDELAY = TABBARINDURATION + 50;
	/**
	 * Works out to 180 (200 - 20); TABBAROUTDELAY and TABBARSINGLEOUTDELAY each subtract a value
	 * from itself, so both are always 0.
	 */
	public static final int TABBAROUTDURATION = TABBARINDURATION - 20;
	public static final int TABBAROUTDELAY = TABBAROUTDURATION - TABBAROUTDURATION;
	public static final int TABBARINOFFSET = 100;
	public static final int TABBAROUTOFFSET = TABBARINOFFSET;
	/**
	 * The single variants add to the tab bar values: entrance 300, entrance delay 350, exit 240.
	 */
	public static final int TABBARSINGLEINDURATION = TABBARINDURATION + 100;
	public static final int TABBARSINGLEINDELAY = TABBARINDELAY + 100;
	public static final int TABBARSINGLEOUTDURATION = TABBAROUTDURATION + 60; 
	public static final int TABBARSINGLEOUTDELAY = TABBARSINGLEOUTDURATION - TABBARSINGLEOUTDURATION;
	public static final int OTHERPRODUCTSFADERDELAY = 0;
	/**
	 * 180 + 70 = 250; ProductsAdapter passes it to setDuration, so each catalogue row fades in
	 * over 250 ms.
	 */
	public static final int OTHERPRODUCTSFADERDURATION = TABBAROUTDURATION + 70;
	public static final int OTHERPRODUCTSFADEROFFSET = 150;
	public static final int LIFELINEDURATION = 250;
	public static final int STATSDURATION = 250;
	public static final int EXPLANATIONDURATION = 250;
	public static final int QUESTIONFADERDURATION = 250;
	public static final int SKIPDURATION = 250;
	public static final int BACKGROUNDDURATION = 250;
	public static final float BUTTONSHALFALPHATARGET = .25f;
	public static final int BUTTONSHALFDURATION = 700;
	/**
	 * 250 + 50 = 300, derived from BACKGROUNDDURATION, so a change there moves this delay too.
	 */
	public static final int BUTTONSHALFDELAY = BACKGROUNDDURATION + 50;
	public static final float BACKGROUNDALPHATARGET = 0.6f;
	
	public static final int NEXTACTIVITY = 200;
	public static final int ENDACTIVITY = 300;
	public static final int ENDACTIVITY2 = 301;
	public static final int SETLISTENERS = 100;
	public static final int SETLISTENERS2 = 101;
	
	public static final int ABOUT = 13;
	public static final int RULES = 11;
	public static final int GAME = 10;
	public static final int OTHERPRODUCTS = 12;
	public static final int DISABLE = 20;
	public static final int SKIPPING = 50;
	public static final int SKIPENDED = 51;
	
	public static final int SOUND_BUTTON_PRESSED = 0;
	public static final int SOUND_SUCCESS = 1;
	public static final int SOUND_ERROR = 2;
	public static final int SOUND_SWIPE = 3;
	public static final int SOUND_ENDING = 4;
	
	public static final int SPLASHTIME = 2000;
	
	/**
	 * ProductsAdapter compares this with Build.VERSION.SDK_INT and animates rows only at API level
	 * 15 or higher.
	 */
	public static final int MINSDKANIMATION = 15;
	public static final int MINFLINGEDIST = 150;
	public static final float MINFLINGESPEED = 600f;
	/**
	 * The system property other_apps.url, when set, points the catalogue at another server.
	 */
	public static final String URLPATH = new String(System.getProperty("other_apps.url", "https://assets.example/other_apps/"));
	
	public static final float LEVEL1_SCORE_PERCENTAGE = 0.25f;
	public static final float LEVEL2_SCORE_PERCENTAGE = 0.5f;
	public static final float LEVEL3_SCORE_PERCENTAGE = 0.75f;
}

/**************************************************************************************************/

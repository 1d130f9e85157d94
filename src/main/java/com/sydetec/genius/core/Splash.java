/*
 * Entry screen that configures ResourceManager from the launching intent's extras, then hands over
 * to WelcomeActivity with the same mother, questions, questions_full and full extras. When mother
 * is true it forwards at once; otherwise it shows the splash layout, schedules the handover after
 * SPLASHTIME, registers the game's sounds with SoundManager and preloads layouts on a background
 * thread. The back key is ignored throughout.
 */
package com.sydetec.genius.core;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.sydetec.genius.core.quiz.Constants;

public class Splash extends Activity {
	private boolean mother;
	private int questions;
	private int questions_full;
	private String full;
	
	private ResourceManager resource_manager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mother = getIntent().getBooleanExtra("mother", false);
        questions = getIntent().getIntExtra("questions", 0);
        questions_full = getIntent().getIntExtra("questions_full", 0);
        full = getIntent().getStringExtra("full");
        
        resource_manager = ResourceManager.GetInstance();
        resource_manager.Setup(getIntent().getStringExtra("topic"), questions, getPackageName(), getIntent().getStringExtra("full"), getResources(), LayoutInflater.from(this));
        
        // This branch neither initializes SoundManager nor preloads layouts; it only forwards.
        if( mother ) {
        	FinishSplash();
        }
        else {
	        setContentView(R.layout.splash_activity);
	       
	        // Created on the main thread, so the delayed FinishSplash also runs on the UI thread.
	        Handler handler = new Handler();
		     handler.postDelayed(new Runnable() {
		     public void run() {
		     FinishSplash();
		         }
		     }, Constants.SPLASHTIME);
		     
		     
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		 	// Five pool slots are created: index 0 is the button press, 1 and 2 a right and a wrong
		 	// answer, 3 the swipe and 4 the end of the game.
		 	SoundManager.getInstance().initSounds(getBaseContext(),5);
	   		// Each addSound relies on initSounds above, since it uses the pool and map that call
	   		// creates.
	   		SoundManager.getInstance().addSound(Constants.SOUND_BUTTON_PRESSED, R.raw.button_pressed);
	   		SoundManager.getInstance().addSound(Constants.SOUND_SUCCESS, R.raw.success);
	   		SoundManager.getInstance().addSound(Constants.SOUND_ERROR, R.raw.error);
	   		SoundManager.getInstance().addSound(Constants.SOUND_ENDING, R.raw.sound_ending);
	   		SoundManager.getInstance().addSound(Constants.SOUND_SWIPE, R.raw.swipe);
	   		
	   		// Preload the layouts in the background
	   		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					 // Runs off the UI thread; the list includes R.layout.rules, which
					 // RulesActivity passes to GetLayout.
					 resource_manager.SetLayout(R.layout.welcome);
				     resource_manager.SetLayout(R.layout.rules);
				     resource_manager.SetLayout(R.layout.about);
				     resource_manager.SetLayout(R.layout.other_products);
				     resource_manager.SetLayout(R.layout.new_block);
				     resource_manager.SetLayout(R.layout.question);
				     resource_manager.SetLayout(R.layout.end_game);
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
		   		
			};
			// The three nulls are the unused Void arguments; nothing waits for the preload before
			// FinishSplash runs.
			task.execute(null, null, null);
        }
    }
	
	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
		super.onResume();
	} 
	
	/**
	 * Empty body swallows the back key, so the splash cannot be left before the handover.
	 */
	@Override
	public void onBackPressed() {
	}
	
	public void FinishSplash() {
	   	 Intent intent = new Intent(Splash.this, WelcomeActivity.class);
	   	 
	   	intent.putExtra("mother", mother);
	   	intent.putExtra("questions", questions);
	   	intent.putExtra("questions_full", questions_full);
	   	intent.putExtra("full", full);
	   	
	   	 startActivity(intent);
	   	 // Finishing removes the splash from the back stack, so back from WelcomeActivity does not
	   	 // return here.
	   	 Splash.this.finish();

	}
	
}

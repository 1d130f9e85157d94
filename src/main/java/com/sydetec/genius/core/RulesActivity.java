/*
 * Shows the game's instructions screen, styled from ResourceManager drawables, strings and fonts,
 * and closes it with a tab-bar slide-out. onCreate builds the view, attaches a fling detector to
 * the text areas and slides the two tab-bar buttons up; the end of the second button's animation
 * calls CallBack(SETLISTENERS), which enables the home button and the back key. Home, back and a
 * rightward fling all lead to FadeOutActivity, which slides the bar down and then finishes the
 * activity through CallBack(ENDACTIVITY). Below MINSDKANIMATION both callbacks run at once instead
 * of after the animations.
 */
package com.sydetec.genius.core;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.AfterAnimationCallback;
import com.sydetec.genius.core.util.AnimationCallback;
import com.sydetec.genius.core.util.Font;

public class RulesActivity extends Activity implements View.OnClickListener, AnimationCallback {
	
	public ResourceManager resource_manager;
	
	/**
	 * Set on the first accepted back press and never cleared, so the back key can start the exit
	 * at most once.
	 */
	private boolean going_back = false;
	/**
	 * True only between CallBack(SETLISTENERS) and the start of FadeOutActivity; onBackPressed
	 * ignores the key outside that window.
	 */
	private boolean back_enabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceManager.GetInstance().GetLayout(R.layout.rules));
		((Button)findViewById(R.id.homeBtn)).setOnClickListener(null);
		
		// Must be assigned before SetDynamicLayout, which reads it for every drawable, string and
		// font.
		resource_manager = ResourceManager.GetInstance();
		
		SetDynamicLayout();
		
		SetupFlinger();
		
		if (Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			
			int[] tabbar_ids = new int[] {R.id.homeBtn, R.id.rightBtn};
			
			for( int i = 0; i < 2; i++ ) {
				View v = findViewById(tabbar_ids[i]);
				
				// Y moves from one own height down (1.0) to the resting place (0.0), so each
				// button slides up into view while X stays fixed.
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF , 0.0f,
						  	Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

				translation.setDuration(Constants.TABBARSINGLEINDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEINDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				// Keeps each button at its final position once the animation ends.
				translation.setFillAfter(true);
				
				// Only the second button's animation reports its end; both share duration and
				// offset, so SETLISTENERS fires once, when the whole bar has arrived.
				if( i == 1 ) {
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.SETLISTENERS));
				}
			
			    // Drops any animation still attached so the new one starts from its first frame.
			    v.clearAnimation();
				v.startAnimation(translation);
			}
		}
		else {
			CallBack(Constants.SETLISTENERS);
		}
		
		// Hardware volume keys then adjust the music stream, the one SoundManager plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		findViewById(R.id.homeBtn).setOnClickListener(this);
	}
	
	private void SetDynamicLayout() {
		((LinearLayout)findViewById(R.id.instructionsbackgroundtop)).setBackgroundDrawable(resource_manager.GetDrawable("instructionsbackgroundtop"));
		((LinearLayout)findViewById(R.id.instructionsbackgroundmiddle)).setBackgroundDrawable(resource_manager.GetDrawable("instructionsbackgroundmiddle"));

		((TextView)findViewById(R.id.txt_instruction_text)).setText(resource_manager.GetString("txt_instruction_text"));
		
		// Pressed and focused share the highlighted image; the empty state set matches any state,
		// so it has to be added last or it would hide the other two.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, 
			    resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		states.addState(new int[] {android.R.attr.state_focused}, 
			    resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		states.addState(new int[] { }, 
			    resource_manager.GetDrawable("tabbarhomebutton"));
		
		((Button)findViewById(R.id.homeBtn)).setBackgroundDrawable(states);
		((Button)findViewById(R.id.rightBtn)).setBackgroundDrawable(resource_manager.GetDrawable("tabbarrightfiller"));
		
		Font instructions_title = resource_manager.GetFont("instructions_title");
		instructions_title.SetFontData((TextView)findViewById(R.id.instructions_title));
		
		Font instructions_text = resource_manager.GetFont("instructions_text");
		instructions_text.SetFontData((TextView)findViewById(R.id.txt_instruction_text));
		
		Font tabbar = resource_manager.GetFont("tabbar_button");
		tabbar.SetFontData((TextView)findViewById(R.id.homeBtn));
	}
	
	private GestureDetector gesture_detector;
    /*
     * Listener that handles touch events for gesture detection
     */
    private View.OnTouchListener gesture_listener;
    
    private void SetupFlinger() {
    	gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
     
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false leaves the down event unconsumed, so the scroll view's own touch
                // handling still receives it.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
            	// The distance test negates start minus end, e.g. dragging from x=100 to x=300
            	// gives -(100-300)=200, while the same drag leftward gives -200.
            	try {
            		// Only a fast, mostly horizontal swipe to the right closes the screen
            		if ( Math.abs(e1.getRawX()-e2.getRawX()) < Math.abs(e1.getRawY()-e2.getRawY()) )
            		{ }
            		else if (-(e1.getRawX() - e2.getRawX()) < Constants.MINFLINGEDIST )
            		{ }
            		else if (Math.abs(velocityX) < Constants.MINFLINGESPEED)
            		{ }
            		else  {
            			SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);
            		
            			FadeOutActivity();
            			// Detaching the touch listeners stops a further fling from starting a
            			// second exit while the first is running.
            			SetFlinger(Constants.DISABLE);
            		}
                 } catch (Exception e) {
                 }
                 // Always false, so the fling is never reported as consumed, even when it closes
                 // the screen.
                 return false;
            }
     
        });
		
		// Feeds every touch on the two instruction views into the detector and returns its result.
		gesture_listener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gesture_detector.onTouchEvent(event);
            }
        };
		
		findViewById(R.id.instructionsbackgroundtop).setOnTouchListener(gesture_listener);
		findViewById(R.id.instructionsbackgroundtop).setOnClickListener(null);

		findViewById(R.id.instructions_scroll).setOnTouchListener(gesture_listener);
		findViewById(R.id.instructions_scroll).setOnClickListener(null);
	}
    
    /**
     * Only DISABLE has an effect; any other target leaves the listeners in place.
     */
    private void SetFlinger(int target) {
    	if( target == Constants.DISABLE ) {
    		findViewById(R.id.instructionsbackgroundtop).setOnTouchListener(null);
    		findViewById(R.id.instructionsbackgroundtop).setOnClickListener(null);

    		findViewById(R.id.instructions_scroll).setOnTouchListener(null);
    		findViewById(R.id.instructions_scroll).setOnClickListener(null);
    	}
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if( id == R.id.homeBtn ) {
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			
            FadeOutActivity();
		}
	}
	
	private void FadeOutActivity() {
		// Clearing the flag and the home listener first blocks back and home from restarting the
		// exit while the slide-out runs.
		back_enabled = false;
		((Button)findViewById(R.id.homeBtn)).setOnClickListener(null);
		
		if (Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			
			int[] tabbar_ids = new int[] {R.id.homeBtn, R.id.rightBtn};
			
			for( int i = 0; i < 2; i++ ) {
				View v = findViewById(tabbar_ids[i]);
				
				// Reverse of the entry slide: Y goes from 0.0 to one own height (1.0), moving each
				// button down out of view.
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						  	Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

				translation.setDuration(Constants.TABBARSINGLEOUTDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEOUTDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				
				// As on entry, only the last animation ends the activity, so finishing waits for
				// both buttons.
				if( i == 1 ) {
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.ENDACTIVITY));
				}
			
			    v.clearAnimation();
				v.startAnimation(translation);
			}
		}
		else {
			// Without animation support the activity ends immediately.
			CallBack(Constants.ENDACTIVITY);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the fade transitions each time the screen comes to the front.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
	} 

	@Override
	public void CallBack(int parameter) {
		if( parameter == Constants.SETLISTENERS ) {
			((Button)findViewById(R.id.homeBtn)).setOnClickListener(this);
			
			// Registers the rules layout with the resource manager again, the same call Splash
			// makes for each layout in its background preload.
			resource_manager.SetLayout(R.layout.rules);
			
			back_enabled = true;
		}
		else if( parameter == Constants.ENDACTIVITY) {
			// Reached either from the AfterAnimationCallback of the exit slide or directly from
			// FadeOutActivity.
			RulesActivity.this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing before the entry animation ends or after an exit has begun; super is
		// never called, so the key never closes the screen without the slide-out.
		if( !going_back && back_enabled ) {
			going_back = true;
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
	
			FadeOutActivity();
		}
	}
}

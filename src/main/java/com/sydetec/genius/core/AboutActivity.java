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

/**
 * About screen with the information text.
 */
public class AboutActivity extends Activity implements View.OnClickListener, AnimationCallback{

	/** Gesture detector. */
	private GestureDetector gesture_detector;

	/** Gesture listener. */
	View.OnTouchListener gesture_listener;

	/** Resource Manager. */
	public ResourceManager resource_manager;

	/** Flag for back button pressed, it is to avoid performing some actions twice. */
	private boolean going_back = false;

	/** Flag to know if the back button is allowed now. */
	private boolean back_enabled = false;

	/**
	 * On Create.
	 * @param savedInstanceState Saved instance state.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceManager.GetInstance().GetLayout(R.layout.about));

		// The home button stays unclickable until the slide-in animation completes and
		// CallBack(100) attaches the listener.
		findViewById(R.id.homeBtn).setOnClickListener(null);

		// Get resource manager
		resource_manager = ResourceManager.GetInstance();

		SetDynamicLayout();
		SetupFlinger();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Tabbar
			int[] tabbar_ids = {R.id.homeBtn, R.id.rightBtn};
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				translation.setDuration(Constants.TABBARSINGLEINDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEINDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				// Keeps the tab bar at its slid-in position after the animation ends; without it
				// the buttons would snap back to their layout offset.
				translation.setFillAfter(true);
				if (i == 1) {
					// Only the second button's animation reports completion, so CallBack(100) runs
					// once, after both buttons have finished sliding in.
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.SETLISTENERS));
				}
				view.clearAnimation();
				view.startAnimation(translation);
			}
		} else {
			CallBack(Constants.SETLISTENERS);
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Left button
		// The listener is attached here as well as in CallBack(100), so the home button can be
		// tapped before the slide-in has finished.
		findViewById(R.id.homeBtn).setOnClickListener(this);
	}

	/**
	 * Sets backgrounds, texts and fonts from the resource manager.
	 */
	private void SetDynamicLayout() {
		((LinearLayout) findViewById(R.id.aboutbackgroundtop)).setBackgroundDrawable(resource_manager.GetDrawable("instructionsbackgroundtop"));
		((LinearLayout) findViewById(R.id.aboutbackgroundmiddle)).setBackgroundDrawable(resource_manager.GetDrawable("instructionsbackgroundmiddle"));

		((TextView) findViewById(R.id.info_text)).setText(resource_manager.GetString("info_text"));

		// Buttons
		StateListDrawable homeBtnStates = new StateListDrawable();
		homeBtnStates.addState(new int[] {android.R.attr.state_pressed}, resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		homeBtnStates.addState(new int[] {android.R.attr.state_focused}, resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		homeBtnStates.addState(new int[] {}, resource_manager.GetDrawable("tabbarhomebutton"));
		((Button) findViewById(R.id.homeBtn)).setBackgroundDrawable(homeBtnStates);

		((Button) findViewById(R.id.rightBtn)).setBackgroundDrawable(resource_manager.GetDrawable("tabbarrightfiller"));

		// Font data
		Font instructions_title = resource_manager.GetFont("instructions_title");
		instructions_title.SetFontData((TextView) findViewById(R.id.about_title));

		Font instructions_text = resource_manager.GetFont("instructions_text");
		instructions_text.SetFontData((TextView) findViewById(R.id.info_text));

		Font tabbar_button = resource_manager.GetFont("tabbar_button");
		tabbar_button.SetFontData((TextView) findViewById(R.id.homeBtn));
	}

	/**
	 * Setup flinger.
	 */
	private void SetupFlinger() {
		// Flinger
		gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) {
				// Returning false from onDown leaves the press to the scroll view, so only flings
				// that start mid-gesture are seen.
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// Only a fast, mostly horizontal left to right swipe counts
					if ((Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1.getRawY() - e2.getRawY())) || -(e1.getRawX() - e2.getRawX()) < Constants.MINFLINGEDIST || Math.abs(velocityX) < Constants.MINFLINGESPEED) {
						return false;
					}
					SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);
					// Hide and return to previous screen
					FadeOutActivity();
					// Detaches the fling listeners so a second swipe during the fade-out cannot
					// start the exit again.
					SetFlinger(Constants.DISABLE);
				} catch (Exception e) {
				}
				// Always returns false so the touch is not consumed and scrolling still reaches
				// the views.
				return false;
			}
		});

		// Set flinger detector to screen
		gesture_listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture_detector.onTouchEvent(event);
			}
		};
		findViewById(R.id.aboutbackgroundtop).setOnTouchListener(gesture_listener);
		// Clearing the click listener keeps these areas from handling clicks while they still
		// receive touch events for the detector.
		findViewById(R.id.aboutbackgroundtop).setOnClickListener(null);
		findViewById(R.id.about_scroll).setOnTouchListener(gesture_listener);
		findViewById(R.id.about_scroll).setOnClickListener(null);
	}

	/**
	 * Removes the fling listeners when the target is 20.
	 * @param state Target.
	 */
	private void SetFlinger(int state) {
		// Only state 20 removes the listeners; any other value does nothing.
		if (state == Constants.DISABLE) {
			findViewById(R.id.aboutbackgroundtop).setOnTouchListener(null);
			findViewById(R.id.aboutbackgroundtop).setOnClickListener(null);
			findViewById(R.id.about_scroll).setOnTouchListener(null);
			findViewById(R.id.about_scroll).setOnClickListener(null);
		}
	}

	/**
	 * On Click.
	 * @param v View.
	 */
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.homeBtn) {
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			FadeOutActivity();
		}
	}

	/**
	 * Fade out activity.
	 */
	private void FadeOutActivity() {
		going_back = true;
		((Button) findViewById(R.id.homeBtn)).setOnClickListener(null);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Tabbar
			int[] tabbar_ids = {R.id.homeBtn, R.id.rightBtn};
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				// Reverse of the entrance: the buttons slide from their place down by one full
				// height.
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.TABBARSINGLEOUTDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEOUTDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				if (i == 1) {
					// Code 300 makes CallBack finish the activity once the tab bar has left the
					// screen.
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.ENDACTIVITY));
				}
				view.clearAnimation();
				view.startAnimation(translation);
			}
		} else {
			// Before ICE_CREAM_SANDWICH_MR1 there is no exit animation, so the activity finishes
			// at once.
			CallBack(Constants.ENDACTIVITY);
		}
	}

	/**
	 * On Resume.
	 */
	protected void onResume() {
		super.onResume();

		// Called on every resume, so the fade transition also applies when returning to this
		// screen.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
	}

	/**
	 * Callbacks on end of animation.
	 * @param parameter Parameter.
	 */
	public void CallBack(int parameter) {
		if (parameter == Constants.SETLISTENERS) {
			// Set buttons
			((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);

			// Tells the resource manager which layout is now shown, once the entrance has
			// completed.
			resource_manager.SetLayout(R.layout.about);
			back_enabled = true;
		}
		else if (parameter == Constants.ENDACTIVITY) {
			finish();
		}
	}

	/**
	 * On back pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored until the entrance completes and once an exit has started, so the
		// fade-out and sound run only once.
		if (!going_back && back_enabled) {
			going_back = true;
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			FadeOutActivity();
		}
	}
}

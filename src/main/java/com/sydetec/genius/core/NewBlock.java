/*
 * Shows the current block's title and introduction from the shared modeldata, styled with
 * drawables and fonts from ResourceManager, and leads on to QuestionActivity. Input stays off
 * until the tab bar slide-in ends, or at once on SDKs below Constants.MINSDKANIMATION, when
 * CallBack(SETLISTENERS) attaches the next-button listener and allows back. Every exit goes
 * through FadeOutActivity, which first detaches the next button and the swipe handlers and then
 * slides the bar out. It ends in CallBack with NEXTACTIVITY (next button or right-to-left swipe)
 * or ENDACTIVITY (back press).
 */
package com.sydetec.genius.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.sydetec.genius.core.modeldata.Block;
import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.AfterAnimationCallback;
import com.sydetec.genius.core.util.AnimationCallback;
import com.sydetec.genius.core.util.Font;

/**
 * Shows the title and introduction of the block about to start.
 */
public class NewBlock extends Activity implements View.OnClickListener, AnimationCallback {

	/**
	 * going_back latches on the first accepted back press, so further presses cannot start a
	 * second fade-out; back_enabled is true only from the end of the slide-in until a fade-out
	 * begins.
	 */
	private boolean going_back = false;
	private boolean back_enabled = false;

	private ResourceManager resource_manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceManager.GetInstance().GetLayout(
				R.layout.new_block));

		((Button) findViewById(R.id.nextBtn)).setOnClickListener(null);

		// Must be set before SetDynamicLayout runs, since that method reads every drawable and
		// font through it.
		resource_manager = ResourceManager.GetInstance();

		// Set dynamic layout
		SetDynamicLayout();

		// Setup flinger to close activity when the user swipes the screen
		// horizontally
		SetupFlinger();

		// Animate the tabbar buttons if API level 15 or above
		if (android.os.Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			// Both buttons get the same duration and offset, but only the second (next) button's
			// animation carries the listener, so SETLISTENERS fires once, when the pair has slid
			// in.
			int tabbar_ids[] = { R.id.leftBtn, R.id.nextBtn };
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				// Y goes from 1.0 to 0.0 of the view's own height, so each button starts one full
				// height below its place and rises into it; fillAfter keeps the end position.
				TranslateAnimation translation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				translation.setDuration(Constants.TABBARSINGLEINDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEINDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				if (i == 1)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, Constants.SETLISTENERS));
				view.clearAnimation();
				view.startAnimation(translation);
			}
		} else {
			// Otherwise, enable the layout immediately
			CallBack(Constants.SETLISTENERS);
		}

		// Text comes from whichever block modeldata reports as current; the title and introduction
		// are shown as stored.
		Block block = modeldata.getInstance().GetCurrentBlock();
		// Populate with text from the modeldata
		TextView newblock_title = (TextView) findViewById(R.id.newblock_title);
		newblock_title.setText(block.title);

		TextView newblock_text = (TextView) findViewById(R.id.newblock_text);
		newblock_text.setText(block.introduction);
	}

	/**
	 * The middle background is looked up by a one-based name: GetBlockNumber() returning 0 gives
	 * "blockintrobackground1", and 2 gives "blockintrobackground3".
	 */
	private void SetDynamicLayout() {
		// Set dynamic layout elements (top background)
		findViewById(R.id.blockbackgroundtop)
				.setBackgroundDrawable(
						resource_manager.GetDrawable("blockbackgroundtop"));

		// Change background of middle layout according to the block number
		findViewById(R.id.new_block_background_middle)
				.setBackgroundDrawable(
						resource_manager.GetDrawable("blockintrobackground"
								+ (modeldata.getInstance().GetBlockNumber() + 1)));

		// Set dynamic tabbar buttons
		((Button) findViewById(R.id.leftBtn)).setBackgroundDrawable(resource_manager.GetDrawable("tabbarleftfiller"));

		// A StateListDrawable uses the first state set that matches. The empty set matches every
		// state, so pressed and focused must be added before it, or the highlighted image would
		// never show.
		StateListDrawable nextBtnStates = new StateListDrawable();
		nextBtnStates.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtnStates.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtnStates.addState(new int[] {},
				resource_manager.GetDrawable("tabbarnextbutton"));
		((Button) findViewById(R.id.nextBtn)).setBackgroundDrawable(nextBtnStates);

		// Fonts
		Font font = resource_manager.GetFont("block_title");
		font.SetFontData((TextView) findViewById(R.id.newblock_title));

		font = resource_manager.GetFont("block_intro_text");
		font.SetFontData((TextView) findViewById(R.id.newblock_text));

		font = resource_manager.GetFont("tabbar_button");
		font.SetFontData((TextView) findViewById(R.id.nextBtn));
	}

	private GestureDetector gesture_detector;
	View.OnTouchListener gesture_listener;

	/**
	 * One GestureDetector is shared through one touch listener by the top background and the text
	 * scroll area.
	 */
	private void SetupFlinger() {
		// Gesture detection
		gesture_detector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A fling counts only if it is at least as wide as it is tall, start x
						// minus end x reaches MINFLINGEDIST, and horizontal speed reaches
						// MINFLINGESPEED. Example: start x 400, end x 150, vertical 30 gives 250
						// >= 30, then 250 is checked against MINFLINGEDIST. Every path returns
						// false, and exceptions are swallowed.
						try {
							// Ignore mostly vertical swipes
							if (Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1
									.getRawY() - e2.getRawY()))
								return false;
							// Only right to left swipes
							if (e1.getRawX() - e2.getRawX() < Constants.MINFLINGEDIST)
								return false;
							if (Math.abs(velocityX) < Constants.MINFLINGESPEED)
								return false;

							// Play a sound
							SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);

							// true picks NEXTACTIVITY, so a swipe goes forward to the questions
							// just like the next button.
							FadeOutActivity(true);
							SetFlinger(Constants.DISABLE);

						} catch (Exception e) {
						}
						return false;
					}

				});

		gesture_listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture_detector.onTouchEvent(event);
			}
		};

		findViewById(R.id.blockbackgroundtop).setOnTouchListener(
				gesture_listener);
		// Setting a click listener, even null, marks the view clickable, so it keeps receiving the
		// rest of the gesture after the down event.
		findViewById(R.id.blockbackgroundtop).setOnClickListener(null);

		findViewById(R.id.newblock_text_scroll).setOnTouchListener(
				gesture_listener);
		findViewById(R.id.newblock_text_scroll).setOnClickListener(null);
	}

	/**
	 * Only DISABLE has an effect: both views lose their touch listener, which stops further
	 * flings; other flags do nothing.
	 */
	private void SetFlinger(int flag) {
		if (flag == Constants.DISABLE) {
			findViewById(R.id.blockbackgroundtop).setOnTouchListener(null);
			findViewById(R.id.blockbackgroundtop).setOnClickListener(null);

			findViewById(R.id.newblock_text_scroll).setOnTouchListener(null);
			findViewById(R.id.newblock_text_scroll).setOnClickListener(null);
		}
	}

	/**
	 * Only the next button is handled. Its listener is attached in CallBack(SETLISTENERS) and
	 * removed when the fade-out starts.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.nextBtn) {
			// Play a sound
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			FadeOutActivity(true);
		}
	}

	/**
	 * next chooses the end: true moves to QuestionActivity, false just finishes.
	 */
	private void FadeOutActivity(final boolean next) {

		back_enabled = false;

		// Disable links in the bottom bar, and the swipe
		((Button) findViewById(R.id.nextBtn)).setOnClickListener(null);
		SetFlinger(Constants.DISABLE);

		// Collapse the tabbar buttons if API level 15 or above
		if (android.os.Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			// This is the slide-in in reverse (Y 0.0 to 1.0), so the buttons drop out of view.
			// Only the next button's animation carries the callback, with the constant chosen by
			// next.
			int tabbar_ids[] = { R.id.leftBtn, R.id.nextBtn };
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				translation.setDuration(Constants.TABBARSINGLEOUTDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEOUTDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				if (i == 1 && next == false)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, Constants.ENDACTIVITY));
				else if (i == 1 && next == true)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, Constants.NEXTACTIVITY));
				view.clearAnimation();
				view.startAnimation(translation);
			}
		} else if (next) {
			// Otherwise just call CallBack immediately
			CallBack(Constants.NEXTACTIVITY);
		} else {
			CallBack(Constants.ENDACTIVITY);
		}
	}

	@Override
	protected void onResume() {
		// Sets the fade animations for the transition that shows this activity.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);

		super.onResume();
	}

	/**
	 * Receives the constants given to AfterAnimationCallback in this class, or direct calls on
	 * SDKs below MINSDKANIMATION.
	 */
	@Override
	public void CallBack(int parameter) {
		if (parameter == Constants.SETLISTENERS) {
			// Set up onClick listeners
			((Button) findViewById(R.id.nextBtn)).setOnClickListener(this);

			resource_manager.SetLayout(R.layout.new_block);

			back_enabled = true;
		} else if (parameter == Constants.NEXTACTIVITY) {
			// Activity to switch to
			Intent i = new Intent(this, QuestionActivity.class);
			// The question screen is started before finish(), so it takes over as this activity
			// closes.
			startActivity(i);

			// Close the activity
			finish();
		} else if (parameter == Constants.ENDACTIVITY) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back never closes the screen directly; it is ignored until the
		// slide-in ends, and after the first accepted press.
		if (!going_back && back_enabled) {

			going_back = true;

			// Play a sound
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			FadeOutActivity(false);
		}
	}

}

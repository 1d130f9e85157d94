/*
 * Shows the quiz-completed screen: it fills in the score, level and right and wrong answer counts
 * from the modeldata singleton and skins backgrounds, buttons and fonts through ResourceManager.
 * On entry the two tab bar buttons slide up, and when the second one finishes,
 * AfterAnimationCallback calls CallBack(SETLISTENERS), which attaches the click listeners and
 * enables back; on API levels below 15 CallBack is called directly. The next button, a
 * right-to-left fling and back all continue through FadeOutActivity when the question count marks
 * a full quiz, and otherwise show the upgrade dialog. FadeOutActivity slides the tab bar down and
 * then, through CallBack, either opens OtherProductsActivity or, with market true, opens the full
 * version's store page, whose return in onActivityResult also leads to OtherProductsActivity.
 */
package com.sydetec.genius.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.AfterAnimationCallback;
import com.sydetec.genius.core.util.AnimationCallback;
import com.sydetec.genius.core.util.BuyerDialogFragment;
import com.sydetec.genius.core.util.Font;
import com.sydetec.genius.core.util.Utility;

import java.util.Locale;

/**
 * End game class that draws completed screen.
 */
public class EndGame extends FragmentActivity implements View.OnClickListener, AnimationCallback {

	/** Gesture detector. */
	private GestureDetector gesture_detector;

	/** Gesture listener. */
	View.OnTouchListener gesture_listener;

	/** Resource Manager. */
	private ResourceManager resource_manager;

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
		setContentView(ResourceManager.GetInstance().GetLayout(R.layout.end_game));

		((Button) findViewById(R.id.nextBtn)).setOnClickListener(null);
		((Button) findViewById(R.id.facebookBtn)).setOnClickListener(null);
		((Button) findViewById(R.id.twitterBtn)).setOnClickListener(null);

		// Get resource manager
		resource_manager = ResourceManager.GetInstance();

		// SetDynamicLayout looks views up by id, so it must run after setContentView. SetupFlinger
		// attaches the swipe detector at once, so a fling works even before the entrance animation
		// ends.
		SetDynamicLayout();
		SetupFlinger();

		// On API 15 and up each tab bar button slides from one of its own heights below (fromY 1
		// relative to itself) to its place (toY 0).
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Tabbar
			int[] tabbar_ids = {R.id.leftBtn, R.id.nextBtn};
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
				translation.setDuration(Constants.TABBARSINGLEINDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEINDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				// Only the second button, nextBtn, gets the callback, so SETLISTENERS fires once.
				// Both animations share the same duration and offset, so they end together.
				if (i == 1) {
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.SETLISTENERS));
				}
				view.startAnimation(translation);
			}
		} else {
			// Below API 15 there is no slide-in, so listeners and back are enabled at once.
			CallBack(Constants.SETLISTENERS);
		}

		TextView title = (TextView) findViewById(R.id.endgame_title);
		// The title format gets the app name, the score boxed as an Integer for the format, and
		// the localized word for points.
		title.setText(String.format(getString(R.string.quiz_completed), resource_manager.GetString("app_name"), Integer.valueOf(modeldata.getInstance().getPuntos()), resource_manager.GetString("points")));

		TextView puntos = (TextView) findViewById(R.id.endgame_score);
		puntos.setText(getString(R.string.quiz_completed_you_are));

		// Level
		TextView nivel = (TextView) findViewById(R.id.endgame_level);
		// The level text is upper-cased with the device's default locale.
		nivel.setText(modeldata.getInstance().getLevelString().toUpperCase(Locale.getDefault()));

		// Incorrect answers
		TextView incorrectas = (TextView) findViewById(R.id.wrong_text);
		// The counts are printed as plain integers, e.g. 7 wrong answers gives "7".
		incorrectas.setText(String.format("%d", Integer.valueOf(modeldata.getInstance().getNumIncorrectAnswers())));

		// Correct answers
		TextView correctas = (TextView) findViewById(R.id.right_text);
		correctas.setText(String.format("%d", Integer.valueOf(modeldata.getInstance().getNumCorrectAnswers())));

		// The ending sound plays as soon as the screen is created, not after the entrance
		// animation.
		SoundManager.getInstance().playSound(Constants.SOUND_ENDING);
	}

	/**
	 * Sets backgrounds, images and fonts from the resource manager.
	 */
	private void SetDynamicLayout() {

		// Every drawable is fetched by name from ResourceManager.
		findViewById(R.id.endgametop).setBackgroundDrawable(resource_manager.GetDrawable("endgametopbackground"));
		findViewById(R.id.endgamebottombackground).setBackgroundDrawable(resource_manager.GetDrawable("endgamebottombackground"));

		// Personal stats
		findViewById(R.id.blockcompletedstats).setBackgroundDrawable(resource_manager.GetDrawable("blockcompletedstats"));
		
		((ImageView) findViewById(R.id.endgameshield)).setImageDrawable(resource_manager.GetDrawable("endgameshield"));

		// Share
		StateListDrawable facebookBtnStates = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, so the pressed and focused
		// entries come first and the empty-state entry, which matches anything, must stay last.
		facebookBtnStates.addState(new int[] {android.R.attr.state_pressed}, resource_manager.GetDrawable("shareonfacebookbuttonhighlighted"));
		facebookBtnStates.addState(new int[] {android.R.attr.state_focused}, resource_manager.GetDrawable("shareonfacebookbuttonhighlighted"));
		facebookBtnStates.addState(new int[] {}, resource_manager.GetDrawable("shareonfacebookbutton"));
		findViewById(R.id.facebookBtn).setBackgroundDrawable(facebookBtnStates);

		StateListDrawable twitterBtnStates = new StateListDrawable();
		twitterBtnStates.addState(new int[] {android.R.attr.state_pressed}, resource_manager.GetDrawable("shareontwitterbuttonhighlighted"));
		twitterBtnStates.addState(new int[] {android.R.attr.state_focused}, resource_manager.GetDrawable("shareontwitterbuttonhighlighted"));
		twitterBtnStates.addState(new int[] {}, resource_manager.GetDrawable("shareontwitterbutton"));
		findViewById(R.id.twitterBtn).setBackgroundDrawable(twitterBtnStates);

		// Buttons
		((Button) findViewById(R.id.leftBtn)).setBackgroundDrawable(resource_manager.GetDrawable("tabbarleftfiller"));

		StateListDrawable nextBtnStates = new StateListDrawable();
		nextBtnStates.addState(new int[] {android.R.attr.state_pressed}, resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtnStates.addState(new int[] {android.R.attr.state_focused}, resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtnStates.addState(new int[] {}, resource_manager.GetDrawable("tabbarnextbutton"));
		((Button) findViewById(R.id.nextBtn)).setBackgroundDrawable(nextBtnStates);

		// Font data
		Font quiz_completed_congratulations = resource_manager.GetFont("quiz_completed_congratulations");
		quiz_completed_congratulations.SetFontData((TextView) findViewById(R.id.endgame_congratulations));

		// One font object styles both the title and the score line.
		Font quiz_completed_text = resource_manager.GetFont("quiz_completed_text");
		quiz_completed_text.SetFontData((TextView) findViewById(R.id.endgame_title));
		quiz_completed_text.SetFontData((TextView) findViewById(R.id.endgame_score));

		Font quiz_completed_level = resource_manager.GetFont("quiz_completed_level");
		quiz_completed_level.SetFontData((TextView) findViewById(R.id.endgame_level));

		Font quiz_completed_stats_text = resource_manager.GetFont("quiz_completed_stats_text");
		quiz_completed_stats_text.SetFontData((TextView) findViewById(R.id.wrong_title));
		quiz_completed_stats_text.SetFontData((TextView) findViewById(R.id.right_title));
		quiz_completed_stats_text.SetFontData((TextView) findViewById(R.id.endgame_share_text));

		// The same count font styles both the wrong and the right totals.
		Font stats_correct_count = resource_manager.GetFont("stats_correct_count");
		stats_correct_count.SetFontData((TextView) findViewById(R.id.wrong_text));
		stats_correct_count.SetFontData((TextView) findViewById(R.id.right_text));

		Font tabbar_button = resource_manager.GetFont("tabbar_button");
		tabbar_button.SetFontData((TextView) findViewById(R.id.nextBtn));
	}

	/**
	 * Setup flinger.
	 */
	private void SetupFlinger() {
		// Flinger
		gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			// Returning false here makes the touch listener return false on the down event, so the
			// touched view, such as the scroll view, still handles the touch itself.
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				try {
					// The swipe is rejected if it moves more vertically than horizontally, covers
					// less than MINFLINGEDIST horizontally in either direction, or is slower than
					// MINFLINGESPEED horizontally. For example, a 200 px horizontal, 50 px
					// vertical swipe passes the first test.
					if ((Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1.getRawY() - e2.getRawY())) || Math.abs(e1.getRawX() - e2.getRawX()) < Constants.MINFLINGEDIST || Math.abs(velocityX) < Constants.MINFLINGESPEED) {
						return false;
					}
					// right to left swipe
					if (e1.getRawX() > e2.getRawX()) {
						// Only a right-to-left swipe, with the start x greater than the end x,
						// acts. A left-to-right swipe that passes the filter does nothing.
						SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);
						// Continue, or offer the full version first
						if (resource_manager.GetQuestionsNumber() == Constants.FULLQUIZ || resource_manager.GetQuestionsNumber() == Constants.FULLSEXQUIZ) {
							FadeOutActivity(false);
						} else {
							ShowModal();
						}
						// Removing the touch listeners after acting keeps a second swipe from
						// starting another exit or dialog.
						SetFlinger(Constants.DISABLE);
					}
				} catch (Exception e) {
				}
				// Always false, so the fling never consumes the event.
				return false;
			}
		});

		// Set flinger detector to screen
		gesture_listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture_detector.onTouchEvent(event);
			}
		};
		// setOnClickListener(null) still marks the view clickable, so it claims the down event and
		// keeps getting the move and up events the detector needs to see a fling.
		findViewById(R.id.endgametop).setOnTouchListener(gesture_listener);
		findViewById(R.id.endgametop).setOnClickListener(null);
		findViewById(R.id.endgamebottom).setOnTouchListener(gesture_listener);
		findViewById(R.id.endgamebottom).setOnClickListener(null);
		findViewById(R.id.blockcompletedstats_scroll).setOnTouchListener(gesture_listener);
		findViewById(R.id.blockcompletedstats_scroll).setOnClickListener(null);
	}

	/**
	 * Removes the fling listeners when the target is 20.
	 * @param state Target.
	 */
	private void SetFlinger(int state) {
		// Any state other than DISABLE leaves the listeners in place.
		if (state == Constants.DISABLE) {
			findViewById(R.id.endgametop).setOnTouchListener(null);
			findViewById(R.id.endgametop).setOnClickListener(null);
			findViewById(R.id.endgamebottom).setOnTouchListener(null);
			findViewById(R.id.endgamebottom).setOnClickListener(null);
			findViewById(R.id.blockcompletedstats_scroll).setOnTouchListener(null);
			findViewById(R.id.blockcompletedstats_scroll).setOnClickListener(null);
		}
	}

	/**
	 * On Click.
	 * @param v View.
	 */
	public void onClick(View v) {
		final int id = v.getId();
		// All three listeners are detached first so that repeated taps cannot start a second exit
		// or open a second dialog.
		if (id == R.id.nextBtn) {
			((Button) findViewById(R.id.nextBtn)).setOnClickListener(null);
			((Button) findViewById(R.id.facebookBtn)).setOnClickListener(null);
			((Button) findViewById(R.id.twitterBtn)).setOnClickListener(null);
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			// A question count equal to FULLQUIZ or FULLSEXQUIZ counts as the full version and
			// continues. Any other count shows the upgrade dialog instead.
			if (resource_manager.GetQuestionsNumber() == Constants.FULLQUIZ || resource_manager.GetQuestionsNumber() == Constants.FULLSEXQUIZ) {
				FadeOutActivity(false);
			} else {
				ShowModal();
			}
		} else if (id == R.id.facebookBtn) {
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			// The share message gets the app name, score, points word and level. It is URI-encoded
			// and, with the encoded app name, passed to Utility.getFacebookSharingURL, and the
			// resulting address is opened with a view intent.
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getFacebookSharingURL(Uri.encode(resource_manager.GetString("app_name")), Uri.encode(String.format(this.getString(R.string.quiz_completed_share_message), resource_manager.GetString("app_name"), Integer.valueOf(modeldata.getInstance().getPuntos()), resource_manager.GetString("points"), modeldata.getInstance().getLevelString())))));
			startActivity(viewIntent);
		} else if (id == R.id.twitterBtn) {
			// The same encoded message is appended as the status query parameter of the sharing
			// address.
			String parameter = Uri.encode(String.format(getString(R.string.quiz_completed_share_message), resource_manager.GetString("app_name"), Integer.valueOf(modeldata.getInstance().getPuntos()), resource_manager.GetString("points"), modeldata.getInstance().getLevelString()));
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/home?status=" + parameter));
			startActivity(viewIntent);
		}
	}

	/**
	 * Fade out activity.
	 * @param market True to open Market, false opens the other products screen.
	 */
	public void FadeOutActivity(boolean market) {
		// Clearing back_enabled makes onBackPressed ignore back while the exit runs.
		back_enabled = false;
		((Button) findViewById(R.id.nextBtn)).setOnClickListener(null);
		((Button) findViewById(R.id.facebookBtn)).setOnClickListener(null);
		((Button) findViewById(R.id.twitterBtn)).setOnClickListener(null);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Tabbar
			int[] tabbar_ids = {R.id.leftBtn, R.id.nextBtn};
			for (int i = 0; i < 2; i++) {
				View view = findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.TABBARSINGLEOUTDURATION);
				translation.setStartOffset(Constants.TABBARSINGLEOUTDELAY);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				// market only chooses which end callback the second button carries: ENDACTIVITY
				// for false, ENDACTIVITY2 for true.
				if (i == 1 && !market) {
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.ENDACTIVITY));
				} else if (i == 1 && market) {
					translation.setAnimationListener(new AfterAnimationCallback(this, Constants.ENDACTIVITY2));
				}
				view.clearAnimation();
				view.startAnimation(translation);
			}
		} else {
			// Below API 15 the chosen end step runs at once without the slide-out.
			if (!market) {
				CallBack(Constants.ENDACTIVITY);
			} else {
				CallBack(Constants.ENDACTIVITY2);
			}
		}
	}

	/**
	 * Shows upgrade to full version modal.
	 */
	public void ShowModal() {
		// The dialog receives this activity and its base context, and it is shown through the
		// support fragment manager under a fixed tag.
		BuyerDialogFragment fullModeDialog = new BuyerDialogFragment(this, getBaseContext());
		fullModeDialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
	}

	/**
	 * On Resume.
	 */
	protected void onResume() {
		super.onResume();

		// The fade transition is set on each resume, so it applies both when the screen first
		// opens and when it is returned to.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
	}

	/**
	 * Callbacks on end of animation.
	 * @param parameter Parameter.
	 */
	public void CallBack(int parameter) {
		// SETLISTENERS is the end of the entrance: it enables the three buttons and back.
		if (parameter == Constants.SETLISTENERS) {
			// Set buttons
			((Button) findViewById(R.id.nextBtn)).setOnClickListener(this);
			((Button) findViewById(R.id.facebookBtn)).setOnClickListener(this);
			((Button) findViewById(R.id.twitterBtn)).setOnClickListener(this);

			resource_manager.SetLayout(R.layout.end_game);
			back_enabled = true;
		} else if (parameter == Constants.ENDACTIVITY) {
			// ENDACTIVITY opens the other products screen, and finish() keeps this screen from
			// staying on the back stack.
			Intent i = new Intent(this, OtherProductsActivity.class);
			startActivity(i);
			finish();
		} else if (parameter == Constants.ENDACTIVITY2) {
			try {
				// The store app scheme is tried first. If no app can handle it,
				// ActivityNotFoundException switches to the store web page. Both use request code
				// 10, which onActivityResult waits for.
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + resource_manager.GetFullVersionPackage())), 10);
			}
			catch (ActivityNotFoundException anfe1) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + resource_manager.GetFullVersionPackage())), 10);
			}
		}
	}

	/**
	 * On back pressed.
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored until the entrance completes (back_enabled) and after the first press
		// (going_back), so the sound and the exit or dialog run only once.
		if (!going_back && back_enabled) {
			going_back = true;
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			if (resource_manager.GetQuestionsNumber() == Constants.FULLQUIZ || resource_manager.GetQuestionsNumber() == Constants.FULLSEXQUIZ) {
				FadeOutActivity(false);
			} else {
				ShowModal();
			}
		}
	}

	/**
	 * Intent result
	 * @param requestCode	Code for result.
	 * @param resultCode	Result returned from the intent.
	 * @param data	Data sealed in the intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the store launch uses code 10. Any result code leads on to the other products
		// screen, and data is not read.
		if (requestCode == 10) {
			Intent i = new Intent(this, OtherProductsActivity.class);
			startActivity(i);
			finish();
		}
	}
}

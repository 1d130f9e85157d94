/*
 * Runs the screen for a single quiz question. It reads the current Question from the modeldata
 * singleton, fills in the question text or image and the four answer buttons, records the tapped
 * option through answerQuestion, and then shows a right-or-wrong explanation panel. The user moves
 * on through a four-button tab bar and horizontal swipes. Most transitions are view animations
 * whose end reaches CallBack through AfterAnimationCallback, and CallBack dispatches on a
 * Constants code to re-arm listeners, continue a skip, or start NewBlock or EndGame. Input is
 * gated by attaching and removing click and touch listeners, while the boolean fields record which
 * overlay or transition is under way. On SDK levels below ICE_CREAM_SANDWICH_MR1 the animations
 * are skipped and CallBack is called directly, so both paths must leave the screen in the same
 * state.
 */
package com.sydetec.genius.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydetec.genius.core.modeldata.Question;
import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.AfterAnimationCallback;
import com.sydetec.genius.core.util.AfterAnimationOccluder;
import com.sydetec.genius.core.util.AnimationCallback;
import com.sydetec.genius.core.util.Font;
import com.sydetec.genius.core.util.Utility;

import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

/*
 *	QuestionActivity: this class shows the current question of the game.
 *	The user can answer the question, skip it, use a lifeline or look at the
 *	stats from this screen. After an answer is given, the result and the
 *	explanation of the question are shown. From this screen it can be accessed
 *	to EndGame activity and NewBlock activity
 */

@SuppressLint("HandlerLeak")
public class QuestionActivity extends Activity implements View.OnClickListener,
		AnimationCallback {

	/**
	 * Set when an answer button is handled and cleared only by showQuestion, so taps after the
	 * first are ignored until the next question is drawn, even once ShowResultHandler has
	 * re-attached the answer listeners.
	 */
	private boolean option_clicked = false;
	/**
	 * True while the explanation panel is on screen. showQuestion uses it to slide the panel out,
	 * and FinishActivity and FadeOutActivity use it to decide whether the panel and its dimmed
	 * background must fade too.
	 */
	private boolean animated_result = false;
	/**
	 * Set once a NewBlock or EndGame transition has begun, so a later Next tap or left swipe
	 * cannot start a second transition.
	 */
	private boolean no_more_questions = false;
	/**
	 * Latches on the first accepted back press so that repeated presses during the exit animation
	 * do not restart FinishActivity.
	 */
	private boolean going_back = false;
	/**
	 * Becomes true only in CallBack(SETLISTENERS), after the tab bar has finished sliding in, and
	 * false again when an exit starts. onBackPressed does nothing while it is false.
	 */
	private boolean back_enabled = false;
	/**
	 * True from the start of skipQuestion until afterSkipQuestion. While it is set,
	 * FadeOutActivity leaves the question views alone because the skip animation has already faded
	 * them out.
	 */
	private boolean skipping_question = false;
	/**
	 * Record which overlay is open, so FinishActivity fades the matching layout. Stats is checked
	 * before the lifeline.
	 */
	private boolean stats_shown = false;
	private boolean lifeline_shown = false;

	/**
	 * Turns raw touch events from the swipe areas into fling callbacks. It is built in
	 * SetupFlinger and fed only through gesture_listener.
	 */
	private GestureDetector gesture_detector;
	/**
	 * One touch listener shared by every swipe area. SetFlinger attaches it to, or detaches it
	 * from, whichever views the current mode needs.
	 */
	View.OnTouchListener gesture_listener;

	/**
	 * A zero-length 1-to-1 alpha animation with fill-after. Starting it on an answer button
	 * replaces the fill-after fade left by the half lifeline, so the button becomes fully opaque
	 * again.
	 */
	private AlphaAnimation recover_alpha = null;

	public ResourceManager resource_manager;

	private ShowResultHandler mShowResultHandler;

	/**
	 * Creates the handler when the object is constructed. The framework builds activities on the
	 * main thread, so the handler posts to the main Looper and handleMessage may touch views.
	 */
	public QuestionActivity() {
		mShowResultHandler = new ShowResultHandler();
	}

	/**
	 * Setup order matters here. The content view must exist before any findViewById call,
	 * SetupFlinger must build gesture_listener before CallBack(SETLISTENERS) can attach it, and
	 * resource_manager must be assigned before SetDynamicLayout reads it.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The tab-bar click listeners below are cleared so nothing can be tapped while the bar
		// slides in. CallBack(SETLISTENERS) attaches them once the entry animation ends.
		setContentView(ResourceManager.GetInstance().GetLayout(R.layout.question));

		((Button) this.findViewById(R.id.homeBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.questionBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.statsBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.nextBtn)).setOnClickListener(null);
		SetupFlinger();

		resource_manager = ResourceManager.GetInstance();

		SetDynamicLayout();

		// Built once and reused by showQuestion for all four answer buttons.
		recover_alpha = new AlphaAnimation(1, 1);
		recover_alpha.setDuration(0);
		recover_alpha.setFillAfter(true);

		// On newer SDKs the tab-bar buttons slide up from one button-height below into place, one
		// after another. Older SDKs skip straight to the state that the end of the animation would
		// produce.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			int[] tabbar_ids = { R.id.homeBtn, R.id.questionBtn, R.id.statsBtn,
					R.id.nextBtn };
			for (int i = 0; i < tabbar_ids.length; i++) {
				View view = this.findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				translation.setDuration(Constants.TABBARINDURATION);
				// Each button starts later by one offset step, so with i from 0 to 3 the last
				// button begins at TABBARINDELAY plus three steps.
				translation.setStartOffset(Constants.TABBARINDELAY + i * Constants.TABBARINOFFSET);
				translation.setInterpolator(new DecelerateInterpolator());
				// Only the last button carries the callback. It starts latest and has the same
				// duration as the others, so it finishes last, and SETLISTENERS fires once, after
				// the whole bar is in place.
				if (i == tabbar_ids.length - 1)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, Constants.SETLISTENERS));
				view.startAnimation(translation);
			}
		} else {
			CallBack(Constants.SETLISTENERS);
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Answer buttons can be tapped right away, even before the tab bar is armed.
		SetAnswerButtonsBehavior(true);

		showQuestion();

		//Sets the question text
		TextView question_number_text = (TextView) this
				.findViewById(R.id.question_number);
		// GetQuestionNumber is zero-based, so adding one makes the first question read as number
		// 1. The total from getNumQuestions is the second format argument.
		question_number_text.setText(String.format(
				getString(R.string.txt_question_number), modeldata
						.getInstance().GetQuestionNumber() + 1, modeldata
						.getInstance().getNumQuestions()));

		//sets the current score in the screen
		TextView puntos_text = (TextView) this.findViewById(R.id.puntos);
		puntos_text.setText(String.format("%d", modeldata.getInstance()
				.getPuntos()));

		((Button) this.findViewById(R.id.statsBackBtn)).setOnClickListener(this);

		//sets the default behavior for buttons
		this.findViewById(R.id.answer_a_button_selected).setEnabled(false);
		// The selected variants are display-only. They stand in for a tapped answer, and their
		// pressed state only picks the right or wrong drawable, so they must never take clicks.
		this.findViewById(R.id.answer_a_button_selected).setClickable(false);
		this.findViewById(R.id.answer_b_button_selected).setEnabled(false);
		this.findViewById(R.id.answer_b_button_selected).setClickable(false);
		this.findViewById(R.id.answer_c_button_selected).setEnabled(false);
		this.findViewById(R.id.answer_c_button_selected).setClickable(false);
		this.findViewById(R.id.answer_d_button_selected).setEnabled(false);
		this.findViewById(R.id.answer_d_button_selected).setClickable(false);

		((Button) this.findViewById(R.id.explanation_facebookBtn)).setOnClickListener(this);
		((Button) this.findViewById(R.id.explanation_mailBtn)).setOnClickListener(this);
	}

	/**
	 * Applies the skin from ResourceManager: backgrounds, state-list drawables for every button
	 * and fonts for every text view, all looked up by name. Whatever it sets here is what
	 * setButtonsEnabled and showResult later change the alpha or pressed state of.
	 */
	private void SetDynamicLayout() {
		//This functions set the layout of the screen with asigned drawables
		this.findViewById(R.id.information_frame_background).setBackgroundDrawable(
				resource_manager.GetDrawable("questionbackgroundtop"));
		this.findViewById(R.id.questionbackgroundbottomhalf).setBackgroundDrawable(
				resource_manager.GetDrawable("questionbackgroundbottom"));
		// The block background is chosen by the one-based block number, so block index 0 loads
		// "questionbackgroundblock1".
		this.findViewById(R.id.questionbackgroundtophalfblock).setBackgroundDrawable(
				resource_manager.GetDrawable("questionbackgroundblock"
						+ (modeldata.getInstance().GetBlockNumber() + 1)));
		this.findViewById(R.id.questionimagebackground).setBackgroundDrawable(
				resource_manager.GetDrawable("questionimagebackground"));
		((ImageView) this.findViewById(R.id.questionshield))
				.setImageDrawable(resource_manager.GetDrawable("questionshield"));
		((TextView) this.findViewById(R.id.points)).setText(resource_manager
				.GetString("points").toUpperCase(Locale.getDefault()));

		// StateListDrawable uses the first entry whose states match, so the empty-state default
		// must be added last. If it came first it would match every state and hide the highlighted
		// look.
		StateListDrawable answer_a_button_image = new StateListDrawable();
		answer_a_button_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_a_button_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_a_button_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.answer_a_button))
				.setBackgroundDrawable(answer_a_button_image);
		// Here the pressed state means right, not touched. showResult calls setPressed(correct),
		// which picks answerbuttonselectedright for a correct answer and the default
		// answerbuttonselectedwrong otherwise.
		StateListDrawable answer_a_button_selected_image = new StateListDrawable();
		answer_a_button_selected_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonselectedright"));
		answer_a_button_selected_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbuttonselectedwrong"));
		((Button) this.findViewById(R.id.answer_a_button_selected))
				.setBackgroundDrawable(answer_a_button_selected_image);
		StateListDrawable answer_b_button_image = new StateListDrawable();
		answer_b_button_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_b_button_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_b_button_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.answer_b_button))
				.setBackgroundDrawable(answer_b_button_image);
		StateListDrawable answer_b_button_selected_image = new StateListDrawable();
		answer_b_button_selected_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonselectedright"));
		answer_b_button_selected_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbuttonselectedwrong"));
		((Button) this.findViewById(R.id.answer_b_button_selected))
				.setBackgroundDrawable(answer_b_button_selected_image);
		StateListDrawable answer_c_button_image = new StateListDrawable();
		answer_c_button_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_c_button_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_c_button_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.answer_c_button))
				.setBackgroundDrawable(answer_c_button_image);
		StateListDrawable answer_c_button_selected_image = new StateListDrawable();
		answer_c_button_selected_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonselectedright"));
		answer_c_button_selected_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbuttonselectedwrong"));
		((Button) this.findViewById(R.id.answer_c_button_selected))
				.setBackgroundDrawable(answer_c_button_selected_image);
		StateListDrawable answer_d_button_image = new StateListDrawable();
		answer_d_button_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_d_button_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		answer_d_button_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.answer_d_button))
				.setBackgroundDrawable(answer_d_button_image);
		StateListDrawable answer_d_button_selected_image = new StateListDrawable();
		answer_d_button_selected_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonselectedright"));
		answer_d_button_selected_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbuttonselectedwrong"));
		((Button) this.findViewById(R.id.answer_d_button_selected))
				.setBackgroundDrawable(answer_d_button_selected_image);

		StateListDrawable homeBtn_image = new StateListDrawable();
		homeBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		homeBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("tabbarhomebuttonhighlighted"));
		homeBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("tabbarhomebutton"));
		((Button) this.findViewById(R.id.homeBtn))
				.setBackgroundDrawable(homeBtn_image);
		StateListDrawable questionBtn_image = new StateListDrawable();
		questionBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("tabbarlifelinebuttonhighlighted"));
		questionBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("tabbarlifelinebuttonhighlighted"));
		questionBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("tabbarlifelinebutton"));
		((Button) this.findViewById(R.id.questionBtn))
				.setBackgroundDrawable(questionBtn_image);
		StateListDrawable statsBtn_image = new StateListDrawable();
		statsBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("tabbarstatsbuttonhighlighted"));
		statsBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("tabbarstatsbuttonhighlighted"));
		statsBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("tabbarstatsbutton"));
		((Button) this.findViewById(R.id.statsBtn))
				.setBackgroundDrawable(statsBtn_image);
		StateListDrawable nextBtn_image = new StateListDrawable();
		nextBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("tabbarnextbuttonhighlighted"));
		nextBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("tabbarnextbutton"));
		((Button) this.findViewById(R.id.nextBtn))
				.setBackgroundDrawable(nextBtn_image);

		((LinearLayout) this.findViewById(R.id.lifeline_frame))
				.setBackgroundDrawable(resource_manager
						.GetDrawable("lifelinesframe"));
		StateListDrawable halfBtn_image = new StateListDrawable();
		halfBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		halfBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		halfBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.halfBtn))
				.setBackgroundDrawable(halfBtn_image);
		StateListDrawable facebookBtn_image = new StateListDrawable();
		facebookBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("lifelinefacebookbuttonhighlighted"));
		facebookBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("lifelinefacebookbuttonhighlighted"));
		facebookBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("lifelinefacebookbutton"));
		((Button) this.findViewById(R.id.facebookBtn))
				.setBackgroundDrawable(facebookBtn_image);
		StateListDrawable explanation_facebookBtn_image = new StateListDrawable();
		explanation_facebookBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("lifelinefacebookbuttonhighlighted"));
		explanation_facebookBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("lifelinefacebookbuttonhighlighted"));
		explanation_facebookBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("lifelinefacebookbutton"));
		((Button) this.findViewById(R.id.explanation_facebookBtn))
				.setBackgroundDrawable(explanation_facebookBtn_image);
		StateListDrawable mailBtn_image = new StateListDrawable();
		mailBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("lifelinemailbuttonhighlighted"));
		mailBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("lifelinemailbuttonhighlighted"));
		mailBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("lifelinemailbutton"));
		((Button) this.findViewById(R.id.mailBtn))
				.setBackgroundDrawable(mailBtn_image);
		StateListDrawable explanation_mailBtn_image = new StateListDrawable();
		explanation_mailBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("lifelinemailbuttonhighlighted"));
		explanation_mailBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("lifelinemailbuttonhighlighted"));
		explanation_mailBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("lifelinemailbutton"));
		((Button) this.findViewById(R.id.explanation_mailBtn))
				.setBackgroundDrawable(explanation_mailBtn_image);
		StateListDrawable lifelineBackBtn_image = new StateListDrawable();
		lifelineBackBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		lifelineBackBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		lifelineBackBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.lifelineBackBtn))
				.setBackgroundDrawable(lifelineBackBtn_image);

		((RelativeLayout) this.findViewById(R.id.stats_frame))
				.setBackgroundDrawable(resource_manager
						.GetDrawable("statsframe"));
		StateListDrawable statsBackBtn_image = new StateListDrawable();
		statsBackBtn_image.addState(new int[] { android.R.attr.state_pressed },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		statsBackBtn_image.addState(new int[] { android.R.attr.state_focused },
				resource_manager.GetDrawable("answerbuttonhighlighted"));
		statsBackBtn_image.addState(new int[] {},
				resource_manager.GetDrawable("answerbutton"));
		((Button) this.findViewById(R.id.statsBackBtn))
				.setBackgroundDrawable(statsBackBtn_image);

		// One Font object is applied to several views in turn, then replaced by the next style
		// name. Each view gets only the style of the group it is listed under.
		Font font = resource_manager.GetFont("question_counter_title");
		font.SetFontData(((TextView) this.findViewById(R.id.question_number_text)));
		font.SetFontData(((TextView) this.findViewById(R.id.points)));
		font = resource_manager.GetFont("question_counter");
		font.SetFontData(((TextView) this.findViewById(R.id.question_number)));
		font.SetFontData(((TextView) this.findViewById(R.id.puntos)));
		font = resource_manager.GetFont("question_text");
		font.SetFontData(((TextView) this.findViewById(R.id.question_text)));
		font.SetFontData(((TextView) this.findViewById(R.id.question_image_text)));
		font = resource_manager.GetFont("right_or_wrong_label");
		font.SetFontData(((TextView) this.findViewById(R.id.explanation_status)));
		font = resource_manager.GetFont("explanation_text");
		font.SetFontData(((TextView) this.findViewById(R.id.explanation_text)));
		font = resource_manager.GetFont("tabbar_button");
		font.SetFontData(((TextView) this.findViewById(R.id.homeBtn)));
		font.SetFontData(((TextView) this.findViewById(R.id.questionBtn)));
		font.SetFontData(((TextView) this.findViewById(R.id.statsBtn)));
		font.SetFontData(((TextView) this.findViewById(R.id.nextBtn)));
		font = resource_manager.GetFont("answer_button");
		font.SetFontData(((TextView) this.findViewById(R.id.answer_a_button)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_b_button)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_c_button)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_d_button)));
		font.SetFontData(((TextView) this.findViewById(R.id.halfBtn)));
		font.SetFontData(((TextView) this.findViewById(R.id.lifelineBackBtn)));
		font.SetFontData(((TextView) this.findViewById(R.id.statsBackBtn)));
		font = resource_manager.GetFont("selected_answer_button");
		font.SetFontData(((TextView) this.findViewById(R.id.answer_a_button_selected)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_b_button_selected)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_c_button_selected)));
		font.SetFontData(((TextView) this.findViewById(R.id.answer_d_button_selected)));
		font = resource_manager.GetFont("share_on_label");
		font.SetFontData(((TextView) this.findViewById(R.id.ask)));
		font.SetFontData(((TextView) this.findViewById(R.id.share)));
		font = resource_manager.GetFont("stats_label");
		font.SetFontData(((TextView) this.findViewById(R.id.score_text)));
		font = resource_manager.GetFont("stats_text");
		font.SetFontData(((TextView) this.findViewById(R.id.level_text)));
		font = resource_manager.GetFont("stats_questions");
		font.SetFontData(((TextView) this.findViewById(R.id.unanswered_title)));
		font.SetFontData(((TextView) this.findViewById(R.id.right_title)));
		font.SetFontData(((TextView) this.findViewById(R.id.wrong_title)));
		font = resource_manager.GetFont("stats_skipped_count");
		font.SetFontData(((TextView) this.findViewById(R.id.unanswered_text)));
		font = resource_manager.GetFont("stats_correct_count");
		font.SetFontData(((TextView) this.findViewById(R.id.right_text)));
		font.SetFontData(((TextView) this.findViewById(R.id.wrong_text)));
	}

	/**
	 * Builds the fling detector and the touch listener that feeds it. A qualifying right-to-left
	 * fling behaves like the Next button, and a left-to-right fling leaves the screen while the
	 * current question is unanswered.
	 */
	private void SetupFlinger() {
		gesture_detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			// Thresholds are in raw pixels and pixels per second, so their physical size depends
			// on screen density.
			private static final int SWIPE_MIN_DISTANCE = 150;
			private static final int SWIPE_THRESHOLD_VELOCITY = 600;

			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {
					// A fling counts only if horizontal travel is at least as large as vertical
					// travel, is at least 150, and horizontal speed is at least 600. For example,
					// dx 200, dy 50 and velocity 800 passes, while dx 120 fails the distance
					// check.
					if (!(Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1
							.getRawY() - e2.getRawY()))
							&& !(Math.abs(e1.getRawX() - e2.getRawX()) < SWIPE_MIN_DISTANCE)
							&& !(Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)) {

						SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);

						// The finger moved leftward. Swipes are disabled first so a second fling
						// cannot start another transition, and the checks below follow the same
						// order as the nextBtn branch in onClick.
						if (e1.getRawX() > e2.getRawX()) {
							SetFlinger(Constants.DISABLE);
							if (no_more_questions)
								return true;
							if (modeldata.getInstance().allAnswered())
								showFinalResumen();
							else if (modeldata.getInstance()
									.markAsSkippedQuestion())
								skipQuestion();
							else if (advanceQuestion())
								showNewBlock();
							else {
								setButtonsEnabled(true, true, true, true);
								showQuestion();
							}
						} else {
							// A rightward swipe exits only while the current question is
							// unanswered. After an answer, a rightward fling is still consumed but
							// does nothing.
							if (!modeldata.getInstance().currentAnswered()) {
								SetFlinger(Constants.DISABLE);
								FinishActivity();
							}
						}
						
						return true;
					}
				} catch (Exception e) {
					// a failed fling still counts as handled
					return true;
				}
				// Flings that are too short, too slow or mostly vertical are reported as not
				// handled.
				return false;
			}
		});
		// Returns whatever the detector reports for each event, so the listener consumes only what
		// the detector handles.
		gesture_listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture_detector.onTouchEvent(event);
			}
		};
	}

	/**
	 * Switches the swipe mode. DISABLE removes the listeners from every swipe area, SETLISTENERS
	 * puts swipes on the question area, and SETLISTENERS2 puts them on the explanation overlay.
	 * Click listeners on these views are cleared in every mode.
	 */
	private void SetFlinger(int target) {
		if (target == Constants.DISABLE) {
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnTouchListener(
					null);
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnClickListener(
					null);
			this.findViewById(R.id.questionTop).setOnTouchListener(null);
			this.findViewById(R.id.questionTop).setOnClickListener(null);
			this.findViewById(R.id.below_tabbar_background).setOnTouchListener(null);
			this.findViewById(R.id.below_tabbar_background).setOnClickListener(null);
			this.findViewById(R.id.explanation_status).setOnTouchListener(null);
			this.findViewById(R.id.explanation_status).setOnClickListener(null);
			this.findViewById(R.id.explanation_scroll).setOnTouchListener(null);
			this.findViewById(R.id.explanation_scroll).setOnClickListener(null);
		} else if (target == Constants.SETLISTENERS) {
			// Question mode: only the question's top and bottom halves take swipes, and the
			// overlay views are detached.
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnTouchListener(
					gesture_listener);
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnClickListener(
					null);
			this.findViewById(R.id.questionTop)
					.setOnTouchListener(gesture_listener);
			this.findViewById(R.id.questionTop).setOnClickListener(null);
			this.findViewById(R.id.below_tabbar_background).setOnTouchListener(null);
			this.findViewById(R.id.below_tabbar_background).setOnClickListener(null);
			// Entering question mode also hides the explanation layout, so arriving here from
			// CallBack(SETLISTENERS) after the panel slides out removes it from view.
			this.findViewById(R.id.explanation_layout).setVisibility(View.GONE);
			this.findViewById(R.id.explanation_status).setOnTouchListener(null);
			this.findViewById(R.id.explanation_status).setOnClickListener(null);
			this.findViewById(R.id.explanation_scroll).setOnTouchListener(null);
			this.findViewById(R.id.explanation_scroll).setOnClickListener(null);
		} else if (target == Constants.SETLISTENERS2) {
			// Explanation mode: the question area stops listening and the dimmed background,
			// status label and explanation scroll view take swipes instead, so the user can swipe
			// while the panel covers the question.
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnTouchListener(
					null);
			this.findViewById(R.id.questionbackgroundbottomhalf).setOnClickListener(
					null);
			this.findViewById(R.id.questionTop).setOnTouchListener(null);
			this.findViewById(R.id.questionTop).setOnClickListener(null);
			this.findViewById(R.id.below_tabbar_background).setOnTouchListener(
					gesture_listener);
			this.findViewById(R.id.below_tabbar_background).setOnClickListener(null);
			this.findViewById(R.id.explanation_status).setOnTouchListener(
					gesture_listener);
			this.findViewById(R.id.explanation_status).setOnClickListener(null);
			this.findViewById(R.id.explanation_scroll).setOnTouchListener(
					gesture_listener);
			this.findViewById(R.id.explanation_scroll).setOnClickListener(null);
		}
	}

	/**
	 * Attaches or removes this activity as the click handler of the four normal answer buttons.
	 * The selected variants are never touched here.
	 */
	private void SetAnswerButtonsBehavior(boolean enabled) {
		if (enabled) {
			((Button) this.findViewById(R.id.answer_a_button))
					.setOnClickListener(this);
			((Button) this.findViewById(R.id.answer_b_button))
					.setOnClickListener(this);
			((Button) this.findViewById(R.id.answer_c_button))
					.setOnClickListener(this);
			((Button) this.findViewById(R.id.answer_d_button))
					.setOnClickListener(this);
		} else {
			((Button) this.findViewById(R.id.answer_a_button))
					.setOnClickListener(null);
			((Button) this.findViewById(R.id.answer_b_button))
					.setOnClickListener(null);
			((Button) this.findViewById(R.id.answer_c_button))
					.setOnClickListener(null);
			((Button) this.findViewById(R.id.answer_d_button))
					.setOnClickListener(null);
		}
	}

	/**
	 * Arms the buttons inside the lifeline frame. Each flag attaches or removes this activity as
	 * the click handler of one button.
	 */
	private void SetComodinesButtonsBehavior(boolean half_enabled,
			boolean mail_enabled, boolean facebook_enabled, boolean back_enabled) {
		if (half_enabled) {
			Button button = ((Button) this.findViewById(R.id.halfBtn));
			button.setOnClickListener(this);
			// A re-enabled half button gets full background alpha. The disabled branch only drops
			// the listener and the enabled flag and leaves the alpha as it is.
			button.getBackground().setAlpha(255);
			button.setEnabled(half_enabled);
		} else {
			Button button = ((Button) this.findViewById(R.id.halfBtn));
			button.setOnClickListener(null);
			button.setEnabled(half_enabled);
		}

		if (mail_enabled)
			((Button) this.findViewById(R.id.mailBtn)).setOnClickListener(this);
		else
			((Button) this.findViewById(R.id.mailBtn)).setOnClickListener(null);
		if (facebook_enabled)
			((Button) this.findViewById(R.id.facebookBtn))
					.setOnClickListener(this);
		else
			((Button) this.findViewById(R.id.facebookBtn))
					.setOnClickListener(null);
		if (back_enabled)
			((Button) this.findViewById(R.id.lifelineBackBtn))
					.setOnClickListener(this);
		else
			((Button) this.findViewById(R.id.lifelineBackBtn))
					.setOnClickListener(null);
	}

	/**
	 * Sets the four tab-bar buttons. A disabled button loses its listener and is dimmed to
	 * background alpha 70 of 255, about 27 percent, and an enabled one is restored to 255.
	 */
	private void setButtonsEnabled(boolean home_enabled,
			boolean question_enabled, boolean stats_enabled, boolean next_enabled) {
		Button homeBtn = ((Button) this.findViewById(R.id.homeBtn));
		homeBtn.setEnabled(home_enabled);
		homeBtn.setOnClickListener(home_enabled ? this : null);
		homeBtn.getBackground().setAlpha(home_enabled ? 255 : 70);
		Button questionBtn = ((Button) this.findViewById(R.id.questionBtn));
		questionBtn.setEnabled(question_enabled);
		questionBtn.setOnClickListener(question_enabled ? this : null);
		questionBtn.getBackground().setAlpha(question_enabled ? 255 : 70);
		Button statsBtn = ((Button) this.findViewById(R.id.statsBtn));
		statsBtn.setEnabled(stats_enabled);
		statsBtn.setOnClickListener(stats_enabled ? this : null);
		statsBtn.getBackground().setAlpha(stats_enabled ? 255 : 70);
		Button nextButton = ((Button) this.findViewById(R.id.nextBtn));
		nextButton.setEnabled(next_enabled);
		nextButton.setOnClickListener(next_enabled ? this : null);
		nextButton.getBackground().setAlpha(next_enabled ? 255 : 70);
	}

	/**
	 * Redraws the screen for modeldata's current question. It resets answer state, restores the
	 * answer buttons, fills in text or image, slides out any explanation still showing, and hides
	 * the lifeline and stats frames. The nextBtn path, the swipe path and middleSkipQuestion all
	 * call it after the model has moved on.
	 */
	private void showQuestion() {

		Question q = modeldata.getInstance().getQuestion();

		// Reopens answer input for the new question. onClick ignores every answer tap while this
		// is true.
		option_clicked = false;

		// A question already halved keeps its half lifeline disabled, so reopening the screen
		// cannot remove a second pair of wrong answers.
		if (q.hasBeenHalved)
			SetComodinesButtonsBehavior(false, true, true, true);
		else
			SetComodinesButtonsBehavior(true, true, true, true);

		((Button) this.findViewById(R.id.answer_a_button)).setEnabled(true);
		// Buttons disabled and faded by the half lifeline are enabled again, and the recover_alpha
		// animation replaces their lingering fade.
		this.findViewById(R.id.answer_a_button).startAnimation(recover_alpha);
		((Button) this.findViewById(R.id.answer_b_button)).setEnabled(true);
		this.findViewById(R.id.answer_b_button).startAnimation(recover_alpha);
		((Button) this.findViewById(R.id.answer_c_button)).setEnabled(true);
		this.findViewById(R.id.answer_c_button).startAnimation(recover_alpha);
		((Button) this.findViewById(R.id.answer_d_button)).setEnabled(true);
		this.findViewById(R.id.answer_d_button).startAnimation(recover_alpha);

		LinearLayout information_frame = (LinearLayout) this
				.findViewById(R.id.information_frame);
		information_frame.setVisibility(View.VISIBLE);

		// A non-empty image name selects the image layout. The text layout is hidden, and the
		// other way round when the name is empty.
		if (!q.image.equalsIgnoreCase("")) {

			LinearLayout question_frame = (LinearLayout) this
					.findViewById(R.id.question_frame);
			question_frame.setVisibility(View.GONE);
			LinearLayout question_image_frame = (LinearLayout) this
					.findViewById(R.id.question_image_frame);
			question_image_frame.setVisibility(View.VISIBLE);
			String question = Utility.capitalise(q.text);

			TextView qText = (TextView) this.findViewById(R.id.question_image_text);
			qText.setText(question);

			ImageView qImage = (ImageView) this.findViewById(R.id.question_image);

			// The asset name is lowercased with Locale.ROOT, so the lookup does not change with
			// the device language. Try-with-resources closes the stream, and any failure clears
			// the image instead of leaving the previous question's picture.
			try (InputStream image = getAssets().open(q.image.toLowerCase(Locale.ROOT))) {
				qImage.setImageDrawable(Drawable.createFromStream(image, null));
			} catch (Exception e) {
				System.err.println("Unable to load file " + q.image);
				qImage.setImageDrawable(null);
			}
		} else {

			/**
			 * Buscamos el componente TextView para mostrar solo el enunciado de
			 * la pregunta, sin imagen
			 */
			LinearLayout question_frame = (LinearLayout) this
					.findViewById(R.id.question_frame);
			question_frame.setVisibility(View.VISIBLE);
			LinearLayout question_image_frame = (LinearLayout) this
					.findViewById(R.id.question_image_frame);
			question_image_frame.setVisibility(View.GONE);
			String question = Utility.capitalise(q.text);

			TextView qText = (TextView) this.findViewById(R.id.question_text);
			qText.setText(question);
		}

		/**
		 * El mismo procedimiento se realiza para cada componente de respuesta de
		 * la vista (Button) que estamos usando en esta Activity. Se realiza el
		 * mismo PATRON, se busca el componente por su ID, se pone el texto, pero
		 * en este caso se tiene que poner el VISIBLE
		 */

		LinearLayout question_options = (LinearLayout) this
				.findViewById(R.id.question_options);
		question_options.setVisibility(View.VISIBLE);

		// Each answer's text is written to both the normal and the selected button, so whichever
		// one showResult reveals shows the same label. The selected one stays hidden until then.
		Button option1 = ((Button) this.findViewById(R.id.answer_a_button));
		option1.setText(Utility.capitalise(q.answerA).trim());
		option1.setVisibility(View.VISIBLE);
		Button option1selected = ((Button) this
				.findViewById(R.id.answer_a_button_selected));
		option1selected.setText(Utility.capitalise(q.answerA).trim());
		option1selected.setVisibility(View.GONE);

		Button option2 = ((Button) this.findViewById(R.id.answer_b_button));
		option2.setText(Utility.capitalise(q.answerB).trim());
		option2.setVisibility(View.VISIBLE);
		Button option2selected = ((Button) this
				.findViewById(R.id.answer_b_button_selected));
		option2selected.setText(Utility.capitalise(q.answerB).trim());
		option2selected.setVisibility(View.GONE);

		Button option3 = ((Button) this.findViewById(R.id.answer_c_button));
		option3.setText(Utility.capitalise(q.answerC).trim());
		option3.setVisibility(View.VISIBLE);
		Button option3selected = ((Button) this
				.findViewById(R.id.answer_c_button_selected));
		option3selected.setText(Utility.capitalise(q.answerC).trim());
		option3selected.setVisibility(View.GONE);

		Button option4 = ((Button) this.findViewById(R.id.answer_d_button));
		option4.setText(Utility.capitalise(q.answerD).trim());
		option4.setVisibility(View.VISIBLE);
		Button option4selected = ((Button) this
				.findViewById(R.id.answer_d_button_selected));
		option4selected.setText(Utility.capitalise(q.answerD).trim());
		option4selected.setVisibility(View.GONE);

		//Sets the progression of the question
		TextView question_number_text = (TextView) this
				.findViewById(R.id.question_number);
		// Redraws the counter because showQuestion also runs after the model has moved to another
		// question.
		question_number_text.setText(String.format(
				getString(R.string.txt_question_number), modeldata
						.getInstance().GetQuestionNumber() + 1, modeldata
						.getInstance().getNumQuestions()));

		// Arriving here with the explanation still on screen slides it out. The end of that
		// animation calls CallBack(SETLISTENERS), which re-arms question swipes and hides the
		// dimmed background.
		if (animated_result) {
			animateShowResult(false);
			animated_result = false;
		}

		((LinearLayout) this.findViewById(R.id.lifeline_frame))
				.setVisibility(View.GONE);
		((RelativeLayout) this.findViewById(R.id.stats_frame))
				.setVisibility(View.GONE);
	}

	/**
	 * Gives immediate feedback for the chosen option, 1 to 4 for A to D. It swaps in the selected
	 * button, colours the explanation frame, locks input and, 700 ms later, lets ShowResultHandler
	 * reveal the explanation.
	 */
	private void showResult(boolean correct, int option) {

		// Replaces the chosen answer button with its "selected" version
		int option_button_id = 0;
		int option_button_selected_id = 0;
		// Maps the option number to the pair of view ids for that answer, so option 3 hides
		// answer_c_button and shows answer_c_button_selected.
		switch (option) {
		case 1:
			option_button_id = R.id.answer_a_button;
			option_button_selected_id = R.id.answer_a_button_selected;
			break;
		case 2:
			option_button_id = R.id.answer_b_button;
			option_button_selected_id = R.id.answer_b_button_selected;
			break;
		case 3:
			option_button_id = R.id.answer_c_button;
			option_button_selected_id = R.id.answer_c_button_selected;
			break;
		case 4:
			option_button_id = R.id.answer_d_button;
			option_button_selected_id = R.id.answer_d_button_selected;
			break;
		}
		((Button) this.findViewById(option_button_id)).setVisibility(View.GONE);

		Button option_selected = ((Button) this.findViewById(option_button_selected_id));

		option_selected.setVisibility(View.VISIBLE);
		// The pressed flag chooses the drawable built in SetDynamicLayout: pressed shows the right
		// variant and unpressed the wrong one.
		option_selected.setPressed(correct);

		// Sets the explanation frame depending on whether the answer was right
		if (correct) {
			((LinearLayout) this.findViewById(R.id.explanation_frame))
					.setBackgroundDrawable(resource_manager
							.GetDrawable("questionrightframe"));
			TextView text_frame = (TextView) this.findViewById(R.id.explanation_status);
			text_frame.setText(R.string.txt_correcto);
		} else {
			((LinearLayout) this.findViewById(R.id.explanation_frame))
					.setBackgroundDrawable(resource_manager
							.GetDrawable("questionwrongframe"));
			TextView text_frame = (TextView) this.findViewById(R.id.explanation_status);
			text_frame.setText(R.string.txt_error);
		}

		// The outcome is stored on the handler before scheduling, because handleMessage reads
		// these fields rather than the message.
		mShowResultHandler.correct = correct;
		mShowResultHandler.option = option;
		mShowResultHandler.schedule(700);
		// Every tab-bar button and every answer listener is off during the delay.
		// showResultDelayed turns Next back on and the handler re-attaches the answer listeners.
		setButtonsEnabled(false, false, false, false);
		SetAnswerButtonsBehavior(false);

		// Only the score label is refreshed here. It reads the points from modeldata after
		// answerQuestion has run, and a wrong answer leaves the label unchanged.
		if (correct) {

			//Sets the new amount of points
			TextView puntos_text = (TextView) this.findViewById(R.id.puntos);
			puntos_text.setText(String.format("%d", modeldata.getInstance()
					.getPuntos()));

		}
	}

	/**
	 * Shows or hides the explanation panel and its dimmed background. Entering fades the
	 * background up to BACKGROUNDALPHATARGET and slides the frame in from the right. Leaving fades
	 * and slides it out to the left, then calls CallBack(SETLISTENERS) to return to question mode.
	 */
	private void animateShowResult(boolean entering) {
		ImageView background = (ImageView) this
				.findViewById(R.id.below_tabbar_background);
		// Clearing any running animation first stops a half-finished fill-after fade from fighting
		// the new one.
		background.clearAnimation();
		if (entering)
			background.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Leaving starts from BACKGROUNDALPHATARGET because that is the alpha the entering
			// fade holds with fill-after. On older SDKs a fixed background alpha of 153 of 255, 60
			// percent, is used instead.
			AlphaAnimation fader = entering ? new AlphaAnimation(0, Constants.BACKGROUNDALPHATARGET)
					: new AlphaAnimation(Constants.BACKGROUNDALPHATARGET, 0);
			fader.setDuration(Constants.BACKGROUNDDURATION);
			fader.setFillAfter(true);
			// AfterAnimationOccluder receives the background when the fade-out ends. Until then
			// the view stays visible at fading alpha.
			if (!entering)
				fader.setAnimationListener(new AfterAnimationOccluder(background));
			background.startAnimation(fader);
		} else if (entering)
			background.getBackground().setAlpha(153);
		else
			background.setVisibility(View.GONE);

		LinearLayout frame_explanation = (LinearLayout) this
				.findViewById(R.id.explanation_frame);
		frame_explanation.clearAnimation();
		if (entering)
			frame_explanation.setVisibility(View.VISIBLE);

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Offsets are in widths of the frame: entering moves x from 1 to 0, so it starts one
			// full width to the right, and leaving moves from 0 to -1, ending one width to the
			// left.
			TranslateAnimation translation = entering ? new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0)
					: new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, -1,
							TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, 0);
			if (entering)
				translation.setInterpolator(new DecelerateInterpolator());
			else {
				translation.setInterpolator(new AccelerateInterpolator());
				// Only the leaving slide reports back. Entering needs no callback, because
				// showResultDelayed has already switched the swipe mode.
				translation.setAnimationListener(new AfterAnimationCallback(this,
						Constants.SETLISTENERS));
			}
			AlphaAnimation alpha = entering ? new AlphaAnimation(0f, 1f)
					: new AlphaAnimation(1f, 0f);
			// Slide and fade run together in one set, and the set's duration applies to both.
			// Fill-after keeps the frame at its end position and alpha.
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(translation);
			animation.addAnimation(alpha);
			animation.setFillAfter(true);
			animation.setDuration(Constants.EXPLANATIONDURATION);
			frame_explanation.startAnimation(animation);
		} else if (!entering) {
			// Without animations the panel is hidden at once, and CallBack is called directly so
			// the question swipes are still re-armed.
			frame_explanation.setVisibility(View.GONE);
			CallBack(Constants.SETLISTENERS);
		}
	}

	/**
	 * Runs from ShowResultHandler after the 700 ms pause. It puts the screen into explanation
	 * mode, where only Next and swipes on the overlay are live.
	 */
	private void showResultDelayed(boolean correct, int option) {
		// Next is the only tab-bar button left on while the explanation is up.
		setButtonsEnabled(false, false, false, true);
		SetFlinger(Constants.SETLISTENERS2);

		/**
		 * Se muestra el recuadro de la explicacion
		 */
		findViewById(R.id.explanation_layout).setVisibility(View.VISIBLE);
		// animated_result is raised right after the panel starts entering, so showQuestion and the
		// exit paths know to remove it.
		animateShowResult(true);
		animated_result = true;

		// le decimos que se vaya hasta el TOP/PRINCIPIO del SCROLL
		((ScrollView) this.findViewById(R.id.explanation_scroll)).scrollTo(0, 0);

		// Mostramos la explicación de la pregunta a través de la vista
		TextView text_frame = (TextView) this.findViewById(R.id.explanation_text);
		// The text comes from modeldata's current question again instead of being passed in, so it
		// matches what answerQuestion has just graded.
		text_frame.setText(Utility.capitalise(modeldata.getInstance()
				.getQuestion().explanation));
	}

	/**
	 * Opens (true) or closes (false) the lifeline panel above the tab bar and keeps lifeline_shown
	 * in step. Opening locks the tab bar and the answers, and closing re-enables all four tab-bar
	 * buttons and the answer listeners.
	 */
	private void showLifelineScreen(boolean boton_pulsado) {
		if (boton_pulsado) {
			/**
			 * Se apagan los botones
			 */
			lifeline_shown = true;
			// While the panel is open, only its own buttons, armed by SetComodinesButtonsBehavior
			// in showQuestion, respond.
			setButtonsEnabled(false, false, false, false);
			SetAnswerButtonsBehavior(false);

			/**
			 * Se muestra el recuadro para "Comodin"
			 */
			ImageView background = (ImageView) this
					.findViewById(R.id.above_tabbar_background);
			background.setVisibility(View.VISIBLE);
			// The background fades up to BACKGROUNDALPHATARGET and the frame rises from one
			// frame-height below. On older SDKs both simply appear.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				AlphaAnimation fader = new AlphaAnimation(0f, Constants.BACKGROUNDALPHATARGET);
				fader.setDuration(Constants.BACKGROUNDDURATION);
				fader.setFillAfter(true);
				background.setAnimation(fader);
			} else
				background.getBackground().setAlpha(153);
			LinearLayout frame_comodin = (LinearLayout) this
					.findViewById(R.id.lifeline_frame);
			frame_comodin.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				translation.setDuration(Constants.LIFELINEDURATION);
				translation.setFillAfter(true);
				translation.setInterpolator(new DecelerateInterpolator());
				frame_comodin.startAnimation(translation);
			}
		} else {
			/**
			 * Se prenden todos los botones
			 */
			lifeline_shown = false;
			// Closing always turns all four tab-bar buttons on, whatever state they were in before
			// the panel opened.
			setButtonsEnabled(true, true, true, true);
			SetAnswerButtonsBehavior(true);

			ImageView background = (ImageView) this
					.findViewById(R.id.above_tabbar_background);
			background.clearAnimation();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				AlphaAnimation fader = new AlphaAnimation(Constants.BACKGROUNDALPHATARGET, 0f);
				fader.setDuration(Constants.BACKGROUNDDURATION);
				// AfterAnimationOccluder receives the background and, below, the frame once their
				// exit animations finish.
				fader.setAnimationListener(new AfterAnimationOccluder(background));
				fader.setFillAfter(true);
				background.startAnimation(fader);
			} else
				background.setVisibility(View.GONE);

			/**
			 * Se oculta el recuadro para "Comodin"
			 */
			LinearLayout frame_comodin = (LinearLayout) this
					.findViewById(R.id.lifeline_frame);
			frame_comodin.clearAnimation();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// The exit moves y from 0 to 1, dropping the frame by its own height with
				// acceleration.
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.LIFELINEDURATION);
				translation.setFillAfter(true);
				translation.setInterpolator(new AccelerateInterpolator());
				translation.setAnimationListener(new AfterAnimationOccluder(
						frame_comodin));
				frame_comodin.startAnimation(translation);
			} else
				frame_comodin.setVisibility(View.GONE);

		}
	}

	/**
	 * Opens (true) or closes (false) the stats panel in the same way as the lifeline panel, and
	 * fills in the score, level and question counts from modeldata each time it opens.
	 */
	private void showStatsScreen(boolean boton_pulsado) {
		if (boton_pulsado) {
			/**
			 * Se apagan los botones
			 */
			stats_shown = true;
			setButtonsEnabled(false, false, false, false);
			SetAnswerButtonsBehavior(false);

			/**
			 * Se muestra el recuadro para "Stats"
			 */
			ImageView background = (ImageView) this
					.findViewById(R.id.above_tabbar_background);
			background.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				AlphaAnimation fader = new AlphaAnimation(0f, Constants.BACKGROUNDALPHATARGET);
				fader.setDuration(Constants.BACKGROUNDDURATION);
				fader.setFillAfter(true);
				background.startAnimation(fader);
			} else
				background.getBackground().setAlpha(153);
			RelativeLayout frame_stats = (RelativeLayout) this
					.findViewById(R.id.stats_frame);
			frame_stats.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				translation.setDuration(Constants.STATSDURATION);
				translation.setFillAfter(true);
				translation.setInterpolator(new DecelerateInterpolator());
				frame_stats.startAnimation(translation);
			}

			// Score and level are formatted from string templates. The skipped, wrong and right
			// counts are plain integers.
			TextView puntos = (TextView) this.findViewById(R.id.score_text);
			puntos.setText(String.format(getString(R.string.stats_score_msg),
					modeldata.getInstance().getPuntos(), resource_manager
							.GetString("points")));
			TextView nivel = (TextView) this.findViewById(R.id.level_text);
			nivel.setText(String.format(getString(R.string.stats_level_msg),
					modeldata.getInstance().getLevelString()));
			TextView pendientes = (TextView) this
					.findViewById(R.id.unanswered_text);
			pendientes.setText(String.format("%d", modeldata.getInstance()
					.getNumSkippedQuestions()));
			TextView incorrectas = (TextView) this
					.findViewById(R.id.wrong_text);
			incorrectas.setText(String.format("%d", modeldata.getInstance()
					.getNumIncorrectAnswers()));
			TextView correctas = (TextView) this.findViewById(R.id.right_text);
			correctas.setText(String.format("%d", modeldata.getInstance()
					.getNumCorrectAnswers()));
		} else {
			/**
			 * Se prenden todos los botones
			 */
			stats_shown = false;
			// As with the lifeline panel, closing re-enables every tab-bar button and the answer
			// listeners.
			setButtonsEnabled(true, true, true, true);
			SetAnswerButtonsBehavior(true);

			ImageView background = (ImageView) this
					.findViewById(R.id.above_tabbar_background);
			background.clearAnimation();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				AlphaAnimation fader = new AlphaAnimation(Constants.BACKGROUNDALPHATARGET, 0f);
				fader.setDuration(Constants.BACKGROUNDDURATION);
				fader.setAnimationListener(new AfterAnimationOccluder(background));
				fader.setFillAfter(true);
				background.startAnimation(fader);
			} else
				background.setVisibility(View.GONE);

			/**
			 * Se oculta el recuadro para "Stats"
			 */
			RelativeLayout frame_stats = (RelativeLayout) this
					.findViewById(R.id.stats_frame);
			frame_stats.clearAnimation();
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.STATSDURATION);
				translation.setFillAfter(true);
				translation.setInterpolator(new AccelerateInterpolator());
				translation.setAnimationListener(new AfterAnimationOccluder(
						frame_stats));
				frame_stats.startAnimation(translation);
			} else
				frame_stats.setVisibility(View.GONE);
		}
	}

	/**
	 * Single entry point for AnimationCallback and for the direct calls on older SDKs. Both
	 * overlay backgrounds are hidden first whatever the code, which is what finally removes the
	 * dimming once an explanation or exit animation ends.
	 */
	public void CallBack(int parameter) {

		this.findViewById(R.id.below_tabbar_background).setVisibility(View.GONE);
		this.findViewById(R.id.above_tabbar_background).setVisibility(View.GONE);

		// Forming the intent to start another activity
		Intent i = null;

		// Dispatch on the code: SETLISTENERS arms the screen, ENDACTIVITY finishes, SKIPPING and
		// SKIPENDED continue the two halves of a skip, and NEWBLOCK or ENDGAME start the next
		// activity.
		if (parameter == Constants.SETLISTENERS) // animation of answers
		{
			setButtonsEnabled(true, true, true, true);
			SetFlinger(Constants.SETLISTENERS);
			// back_enabled first becomes true here, so Back stays inert until the first
			// SETLISTENERS callback.
			resource_manager.SetLayout(R.layout.question);
			back_enabled = true;
		} else if (parameter == Constants.ENDACTIVITY) // exit command
		{
			// Returns at once, so no other activity is started.
			this.finish();
			return;
		} else if (parameter == Constants.SKIPPING) // before animation of skipping a question
			middleSkipQuestion();
		else if (parameter == Constants.SKIPENDED) // after animation of skipping a question
			afterSkipQuestion();
		else {

			// Activity NewBlock parameter = 0
			if (parameter == Constants.NEWBLOCK)
				i = new Intent(this, NewBlock.class);
			// Activity EndGame parameter = 1
			else if (parameter == Constants.ENDGAME)
				i = new Intent(this, EndGame.class);

			// Starting the activity in i that was previously set above
			startActivity(i);

			// finishing the Question activity to avoid going back to the new
			// questions activity
			this.finish();
		}
	}

	/**
	 * Leaves the screen. Back is disabled and the tab-bar listeners are dropped, the bar slides
	 * down one button at a time, any open overlay fades out, and the last button's animation ends
	 * with CallBack(ENDACTIVITY).
	 */
	private void FinishActivity() {

		// Clearing back_enabled right away makes further Back presses do nothing during the exit.
		back_enabled = false;
		((Button) this.findViewById(R.id.homeBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.questionBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.statsBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.nextBtn)).setOnClickListener(null);

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			int[] tabbar_ids = { R.id.homeBtn, R.id.questionBtn, R.id.statsBtn,
					R.id.nextBtn };
			for (int i = 0; i < tabbar_ids.length; i++) {
				View view = this.findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.TABBAROUTDURATION);
				translation.setStartOffset(Constants.TABBAROUTDELAY + i * Constants.TABBAROUTOFFSET);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				// As on entry, only the last button, which starts latest, carries the callback, so
				// finish runs once after all four have left.
				if (i == tabbar_ids.length - 1)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, Constants.ENDACTIVITY));
				view.clearAnimation();
				view.startAnimation(translation);
			}

			AlphaAnimation fader = new AlphaAnimation(1, 0);
			fader.setDuration(Constants.QUESTIONFADERDURATION);
			fader.setFillAfter(true);

			AlphaAnimation background_fader = new AlphaAnimation(Constants.BACKGROUNDALPHATARGET, 0);
			background_fader.setDuration(Constants.BACKGROUNDDURATION);
			background_fader.setFillAfter(true);

			// Only one overlay is faded. Stats is checked first, then lifeline, then the
			// explanation, matching which flag is set.
			if (stats_shown) {
				this.findViewById(R.id.above_tabbar_background).clearAnimation();
				this.findViewById(R.id.above_tabbar_background).startAnimation(
						background_fader);

				this.findViewById(R.id.stats_layout).clearAnimation();
				this.findViewById(R.id.stats_layout).startAnimation(fader);
			} else if (lifeline_shown) {
				this.findViewById(R.id.above_tabbar_background).clearAnimation();
				this.findViewById(R.id.above_tabbar_background).startAnimation(
						background_fader);

				this.findViewById(R.id.lifeline_layout).clearAnimation();
				this.findViewById(R.id.lifeline_layout).startAnimation(fader);
			} else if (animated_result) {
				this.findViewById(R.id.below_tabbar_background).clearAnimation();
				this.findViewById(R.id.below_tabbar_background).startAnimation(
						background_fader);

				this.findViewById(R.id.explanation_layout).clearAnimation();
				this.findViewById(R.id.explanation_layout)
						.startAnimation(fader);
			}
		} else {
			// Without animations the open overlay is hidden and the activity finishes immediately.
			if (stats_shown) {
				this.findViewById(R.id.above_tabbar_background).setVisibility(
						View.GONE);
				this.findViewById(R.id.stats_layout).setVisibility(View.GONE);
			} else if (lifeline_shown) {
				this.findViewById(R.id.above_tabbar_background).setVisibility(
						View.GONE);
				this.findViewById(R.id.lifeline_layout).setVisibility(View.GONE);
			} else if (animated_result) {
				this.findViewById(R.id.below_tabbar_background).setVisibility(
						View.GONE);
				this.findViewById(R.id.explanation_layout).setVisibility(
						View.GONE);
			}

			CallBack(Constants.ENDACTIVITY);
		}
	}

	/**
	 * Same exit choreography as FinishActivity, but it also fades the question, counter and
	 * shield, and hands target, NEWBLOCK or ENDGAME, to CallBack once the last tab-bar button has
	 * left.
	 */
	private void FadeOutActivity(int target) {

		back_enabled = false;
		((Button) this.findViewById(R.id.homeBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.questionBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.statsBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.nextBtn)).setOnClickListener(null);

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			int[] tabbar_ids = { R.id.homeBtn, R.id.questionBtn, R.id.statsBtn,
					R.id.nextBtn };
			for (int i = 0; i < tabbar_ids.length; i++) {
				View view = this.findViewById(tabbar_ids[i]);
				TranslateAnimation translation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				translation.setDuration(Constants.TABBAROUTDURATION);
				translation.setStartOffset(Constants.TABBAROUTDELAY + i * Constants.TABBAROUTOFFSET);
				translation.setInterpolator(new DecelerateInterpolator());
				translation.setFillAfter(true);
				if (i == tabbar_ids.length - 1)
					translation.setAnimationListener(new AfterAnimationCallback(
							this, target));
				view.clearAnimation();
				view.startAnimation(translation);
			}

			AlphaAnimation fader = new AlphaAnimation(1, 0);
			fader.setDuration(Constants.QUESTIONFADERDURATION);
			fader.setFillAfter(true);

			AlphaAnimation background_fader = new AlphaAnimation(Constants.BACKGROUNDALPHATARGET, 0);
			background_fader.setDuration(Constants.BACKGROUNDDURATION);
			background_fader.setFillAfter(true);

			// During a skip the question views already hold a fill-after fade to 0, so they are
			// not animated a second time.
			if (!skipping_question) {
				this.findViewById(R.id.question_options).clearAnimation();
				this.findViewById(R.id.question_options).startAnimation(fader);
				this.findViewById(R.id.questions).clearAnimation();
				this.findViewById(R.id.questions).startAnimation(fader);
			}

			if (animated_result) {
				this.findViewById(R.id.below_tabbar_background).clearAnimation();
				this.findViewById(R.id.below_tabbar_background).startAnimation(
						background_fader);

				this.findViewById(R.id.explanation_layout).clearAnimation();
				this.findViewById(R.id.explanation_layout)
						.startAnimation(fader);
			}

			// The counter frame and shield fade in every case, since the skip animation never
			// touched them.
			this.findViewById(R.id.information_frame).clearAnimation();
			this.findViewById(R.id.information_frame).startAnimation(fader);

			this.findViewById(R.id.questionshield).clearAnimation();
			this.findViewById(R.id.questionshield).startAnimation(fader);
		} else {
			if (!skipping_question) {
				this.findViewById(R.id.question_options).setVisibility(
						View.GONE);
				this.findViewById(R.id.questions).setVisibility(View.GONE);
			}

			if (animated_result) {
				this.findViewById(R.id.below_tabbar_background).setVisibility(
						View.GONE);
				this.findViewById(R.id.explanation_layout).setVisibility(
						View.GONE);
			}

			this.findViewById(R.id.information_frame).setVisibility(View.GONE);
			this.findViewById(R.id.questionshield).setVisibility(View.GONE);

			CallBack(target);
		}
	}

	/**
	 * Called when NextQuestion reports true, which this screen treats as the end of a block. The
	 * flag blocks Next and swipes during the fade-out.
	 */
	private void showNewBlock() {
		// user has answered all questions in a block but still has not
		// completed the quiz
		no_more_questions = true;
		FadeOutActivity(Constants.NEWBLOCK);
	}

	/**
	 * Called once modeldata reports every question answered. It leads to EndGame instead of
	 * NewBlock.
	 */
	private void showFinalResumen() {
		// user has answered all questions and has completed the quiz
		no_more_questions = true;
		FadeOutActivity(Constants.ENDGAME);
	}

	/**
	 * First half of a skip. It locks input, then slides the current question and options out to
	 * the left while fading them. When that ends, CallBack(SKIPPING) moves the model on and brings
	 * the next question in.
	 */
	private void skipQuestion() {
		skipping_question = true;

		((Button) this.findViewById(R.id.homeBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.questionBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.statsBtn)).setOnClickListener(null);
		((Button) this.findViewById(R.id.nextBtn)).setOnClickListener(null);

		SetAnswerButtonsBehavior(false);

		// One AnimationSet instance is started on both the options and the question views, so they
		// move together with the same duration.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {TranslateAnimation translation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translation.setInterpolator(new AccelerateInterpolator());
		// The callback sits on the translation inside the set, and it fires when the slide ends.
		translation.setAnimationListener(new AfterAnimationCallback(this, Constants.SKIPPING));

		AlphaAnimation fader = new AlphaAnimation(1f, 0f);

		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(translation);
		animation.addAnimation(fader);
		animation.setFillAfter(true);
		animation.setDuration(Constants.SKIPDURATION);

		this.findViewById(R.id.question_options).clearAnimation();
		this.findViewById(R.id.question_options).startAnimation(animation);
		this.findViewById(R.id.questions).clearAnimation();
		this.findViewById(R.id.questions).startAnimation(animation);
		}
		else
			CallBack(Constants.SKIPPING);
	}

	/**
	 * Runs between the two halves of a skip and chooses the next step with the same checks as
	 * Next, minus markAsSkippedQuestion, which already ran. Only the plain next-question case
	 * plays the slide-in.
	 */
	private void middleSkipQuestion() {
		if (modeldata.getInstance().allAnswered())
			showFinalResumen();
		else if (advanceQuestion())
			showNewBlock();
		else {
			// The new question's content is written while the old views are still faded, and the
			// slide-in below then reveals it.
			showQuestion();

			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Entering moves x from 1 to 0 while alpha goes from 0 to 1. The fill-after set
			// replaces the fill-after fade left by the exit half.
			TranslateAnimation translation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);

			translation.setInterpolator(new AccelerateInterpolator());
			translation
					.setAnimationListener(new AfterAnimationCallback(this, Constants.SKIPENDED));

			AlphaAnimation fader = new AlphaAnimation(0f, 1f);

			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(translation);
			animation.addAnimation(fader);
			animation.setFillAfter(true);
			animation.setDuration(Constants.SKIPDURATION);

			this.findViewById(R.id.question_options).clearAnimation();
			this.findViewById(R.id.question_options).startAnimation(animation);

			this.findViewById(R.id.questions).clearAnimation();
			this.findViewById(R.id.questions).startAnimation(animation);
			}
			else
				CallBack(Constants.SKIPENDED);
		}
	}

	/**
	 * Second half of a skip. The flag is cleared, question swipes return, and the tab-bar and
	 * answer listeners are reattached. The tab-bar buttons' enabled flags and alpha are not
	 * changed here.
	 */
	private void afterSkipQuestion() {
		skipping_question = false;

		SetFlinger(Constants.SETLISTENERS);

		((Button) this.findViewById(R.id.homeBtn)).setOnClickListener(this);
		((Button) this.findViewById(R.id.questionBtn)).setOnClickListener(this);
		((Button) this.findViewById(R.id.statsBtn)).setOnClickListener(this);
		((Button) this.findViewById(R.id.nextBtn)).setOnClickListener(this);

		SetAnswerButtonsBehavior(true);
	}

	/**
	 * Handles every button click on this screen. Each case plays the button sound, except the
	 * answer buttons, which play success or error.
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.answer_a_button:
		case R.id.answer_b_button:
		case R.id.answer_c_button:
		case R.id.answer_d_button:

			// Swipes stop as soon as an answer is tapped. showResultDelayed later enables them on
			// the explanation overlay.
			SetFlinger(Constants.DISABLE);

			// option_clicked makes sure only the first tap on a question is graded. A second tap
			// before showQuestion resets the flag only disables swipes again.
			if (!option_clicked) {
				option_clicked = true;

				int option = 0;
				if (v.getId() == R.id.answer_a_button) {
					option = 1;
				} else if (v.getId() == R.id.answer_b_button) {
					option = 2;
				} else if (v.getId() == R.id.answer_c_button) {
					option = 3;
				} else if (v.getId() == R.id.answer_d_button) {
					option = 4;
				}

				// answerQuestion receives the one-based option and returns whether it was correct.
				// Its result drives both the sound and showResult.
				boolean success = modeldata.getInstance().answerQuestion(
						option);

				if (success)
					SoundManager.getInstance().playSound(Constants.SOUND_SUCCESS);
				else
					SoundManager.getInstance().playSound(Constants.SOUND_ERROR);

				showResult(success, option);
			}
			break;

		case R.id.nextBtn:
			// Once a NewBlock or EndGame fade has begun, Next is ignored.
			if (no_more_questions)
				break;

			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			// The checks run in order. If every question is answered the game ends. Otherwise,
			// when markAsSkippedQuestion returns true, the skip animation runs. Otherwise
			// NextQuestion is called: true leads to the new-block screen, false shows the next
			// question straight away.
			if (modeldata.getInstance().allAnswered())
				showFinalResumen();
			else if (modeldata.getInstance().markAsSkippedQuestion())
				skipQuestion();
			else if (advanceQuestion())
				showNewBlock();
			else {
				setButtonsEnabled(true, true, true, true);
				showQuestion();
			}
			break;

		case R.id.questionBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			showLifelineScreen(true);
			break;

		case R.id.halfBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			// correctAnswer is one-based, so subtracting one turns it into an index into the
			// four-element options array below, where answer 3 becomes index 2, answer_c_button.
			int correct_answer = modeldata.getInstance().getQuestion().correctAnswer - 1;
			Random random = new Random();
			// Two distinct wrong indices are drawn by rejection. With correct index 2, a first
			// draw of 2 is redrawn until it gives, say, 0, and the second draw rejects both 0 and
			// 2 before settling on, say, 3, so A and D are removed.
			int first_chosen = random.nextInt(4);
			while (first_chosen == correct_answer)
				first_chosen = random.nextInt(4);
			int second_chosen = random.nextInt(4);
			while (second_chosen == first_chosen
					|| second_chosen == correct_answer)
				second_chosen = random.nextInt(4);

			int[] options = new int[4];
			options[0] = R.id.answer_a_button;
			options[1] = R.id.answer_b_button;
			options[2] = R.id.answer_c_button;
			options[3] = R.id.answer_d_button;

			// The fade waits BUTTONSHALFDELAY, then drops to BUTTONSHALFALPHATARGET and holds
			// there through fill-after until showQuestion starts recover_alpha.
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, Constants.BUTTONSHALFALPHATARGET);
			fadeOut.setDuration(Constants.BUTTONSHALFDURATION);
			fadeOut.setStartOffset(Constants.BUTTONSHALFDELAY);
			fadeOut.setFillAfter(true);

			View first_chosen_view = this.findViewById(options[first_chosen]);
			View second_chosen_view = this.findViewById(options[second_chosen]);

			first_chosen_view.clearAnimation();
			first_chosen_view.startAnimation(fadeOut);
			// Disabling the removed buttons is what keeps them dead after
			// showLifelineScreen(false) reattaches this activity as their click listener.
			first_chosen_view.setEnabled(false);

			second_chosen_view.clearAnimation();
			second_chosen_view.startAnimation(fadeOut);
			second_chosen_view.setEnabled(false);

			// The half lifeline is turned off at once, and markAsHalvedQuestion keeps it off
			// whenever showQuestion redraws this question.
			SetComodinesButtonsBehavior(false, true, true, true);

			modeldata.getInstance().markAsHalvedQuestion();

			// The lifeline panel closes by itself after use, which re-enables the tab bar and the
			// answer listeners.
			showLifelineScreen(false);
			break;

		case R.id.mailBtn:

			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			Question q = modeldata.getInstance().getQuestion();

			String mail_subject = String.format(
					getString(R.string.txt_share_subject),
					resource_manager.GetString("app_name"));
			String mail_body = String.format(
					getString(R.string.txt_share_body),
					resource_manager.GetString("app_name"), q.text, q.answerA,
					q.answerB, q.answerC, q.answerD);

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mail_subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, mail_body);

			// With an image, the share is sent as image/jpeg with the resource as a stream. The
			// raw resource is found by the image name with its extension stripped, so "q12.jpg"
			// looks up a raw resource named "q12".
			if (!q.image.equalsIgnoreCase("")) {
				emailIntent.setType("image/jpeg");
				String file = q.image.substring(0, q.image.lastIndexOf('.'));
				int resID = getResources().getIdentifier(file,	"raw",	getPackageName());
				emailIntent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("android.resource://" + getPackageName() + "/" + resID));
			} else
				emailIntent.setType("plain/text");

			startActivity(Intent.createChooser(emailIntent, mail_subject));
			break;

		case R.id.facebookBtn:

			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			// q was declared in the mailBtn case, and that declaration is in scope here because
			// all cases share the switch block, so it is only reassigned.
			q = modeldata.getInstance().getQuestion();

			String facebook_title = String.format(
					getString(R.string.txt_share_subject),
					resource_manager.GetString("app_name"));
			String facebook_body = String.format(
					getString(R.string.txt_share_body),
					resource_manager.GetString("app_name"), q.text, q.answerA,
					q.answerB, q.answerC, q.answerD);

			// The title and body are URI-encoded before Utility builds the sharing URL, so spaces
			// and punctuation in the question text survive the query string.
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(Utility.getFacebookSharingURL(
							Uri.encode(facebook_title),
							Uri.encode(facebook_body))));

			startActivity(viewIntent);
			break;

		case R.id.lifelineBackBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			showLifelineScreen(false);
			break;

		case R.id.statsBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			showStatsScreen(true);
			break;

		case R.id.statsBackBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			showStatsScreen(false);
			break;

		case R.id.homeBtn:
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			FinishActivity();
			break;

		case R.id.explanation_facebookBtn:

			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			// Shares the explanation rather than the question, using the explanation title and
			// body templates.
			viewIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(Utility.getFacebookSharingURL(Uri
							.encode(getString(R.string.explanation_share_title)),
							Uri.encode(String.format(
									getString(R.string.explanation_share_body),
									modeldata.getInstance().getQuestion().explanation,
									resource_manager.GetString("app_name"))))));
			startActivity(viewIntent);
			break;

		case R.id.explanation_mailBtn:

			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.explanation_share_title));
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					String.format(getString(R.string.explanation_share_body),
									modeldata.getInstance().getQuestion().explanation,
									resource_manager.GetString("app_name")));
			emailIntent.setType("plain/text");

			// The chooser is given an empty title here, unlike the question mail share, which uses
			// the subject.
			startActivity(Intent.createChooser(emailIntent, ""));
			break;
		}
	}

	/**
	 * Moves modeldata to its next question. A true result is treated by every caller as having
	 * reached the end of a block.
	 */
	private boolean advanceQuestion() {
		return modeldata.getInstance().NextQuestion();
	}

	/**
	 * Adds nothing to the default key handling. Back is handled by onBackPressed below.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies the fade-in and fade-out transition each time the activity resumes.
	 */
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
	}

	/**
	 * Back leaves only when the current question is unanswered, no exit is already under way, and
	 * the entry animation has armed the screen. In every other case the press is swallowed,
	 * because super is never called.
	 */
	@Override
	public void onBackPressed() {
		if (!modeldata.getInstance().currentAnswered() && !going_back)
			if (back_enabled) {
				going_back = true;
				SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
				FinishActivity();
			}
	}

	/**
	 * Carries the result of the last answer across the 700 ms pause between showing the chosen
	 * button and revealing the explanation.
	 */
	class ShowResultHandler extends Handler {

		public boolean correct;
		public int option;

		public void handleMessage(Message msg) {
			// Answer listeners come back here, but option_clicked is still true, so taps do
			// nothing until showQuestion runs for the next question.
			SetAnswerButtonsBehavior(true);
			showResultDelayed(correct, option);
		}

		public void schedule(long delayMillis) {
			// Any pending message 0 is removed before a new one is posted, so two quick answers
			// produce one delayed reveal, using the latest stored outcome.
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), delayMillis);
		}
	};

}

/*
 * Builds a topic's main menu. onCreate readies the shared quiz model, dresses each menu button in
 * the topic's art and font, and makes this activity the click listener of all of them. onResume
 * runs on every return to the menu. It shows Continue only while the model still has an unanswered
 * question, so a game finished or reset on another screen shows here at once. onClick sends each
 * button to its screen. Play first resets the answers, and Upgrade opens the full edition's store
 * page in the store app if one handles it, else on the web.
 */
package com.sydetec.genius.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.genius.core.modeldata.DatabaseHelper;
import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.Font;

/**
 * Main menu. It creates the quiz model with its saved progress, and opens a new game, the game in
 * progress, the rules, the information screen, other products and, for the lite quiz, the full
 * edition's store page.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Launch extra, false when absent; it is only handed on to Other products.
	 */
	private boolean mother;
	/**
	 * Package id of the full edition from the launch extras, null when absent; only the Upgrade
	 * button reads it.
	 */
	private String full;

	private ResourceManager resource_manager;

	/**
	 * One array drives both the listener loop and the styling loop, so a button added here gets
	 * both. Upgrade is in it for its listener and font but keeps the background it has in the
	 * layout.
	 */
	private final int[] menu_ids = { R.id.playBtn, R.id.continueBtn, R.id.rulesBtn, R.id.aboutBtn,
			R.id.othersBtn, R.id.upgradeBtn };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceManager.GetInstance().GetLayout(R.layout.welcome));

		mother = getIntent().getBooleanExtra("mother", false);
		full = getIntent().getStringExtra("full");

		resource_manager = ResourceManager.GetInstance();

		// Quiz model: the topic's questions, then the progress saved in the database
		DatabaseHelper.SetInstance(getApplicationContext());
		// The order is the database helper, then the topic, then its questions from the raw
		// quiz_data resource, then the saved progress read back through the helper. A relaunch
		// rebuilds a game in progress this way, which is how Continue can resume after a restart.
		modeldata model = modeldata.getInstance();
		model.SetContext(getApplicationContext());
		model.SetTopic(resource_manager.GetTopic());
		model.LoadData(resource_manager.GetResource("quiz_data", "raw"));
		model.LoadPersistence();

		SetDynamicLayout();

		for (int id : menu_ids) {
			findViewById(id).setOnClickListener(this);
		}

		// Only the lite quiz offers the full edition
		findViewById(R.id.upgradeBtn).setVisibility(model.lite_quiz ? View.VISIBLE : View.GONE);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		resource_manager.SetLayout(R.layout.welcome);
	}

	/**
	 * Others gets its own button art, Upgrade none, and every other button the plain menu art; all
	 * of them get the main menu font.
	 */
	private void SetDynamicLayout() {
		findViewById(R.id.welcome_layout).setBackgroundDrawable(resource_manager.GetDrawable("quizmenubackground"));
		((ImageView) findViewById(R.id.title_logo)).setImageDrawable(resource_manager.GetDrawable("title_logo"));

		Font font = resource_manager.GetFont("main_menu_button");
		for (int id : menu_ids) {
			if (id == R.id.othersBtn) {
				findViewById(id).setBackgroundDrawable(GetButtonStates("quizmenuotherproductsbutton"));
			} else if (id != R.id.upgradeBtn) {
				findViewById(id).setBackgroundDrawable(GetButtonStates("quizmenubutton"));
			}
			font.SetFontData((TextView) findViewById(id));
		}
	}

	/**
	 * The topic's art for a button, with its highlighted version when pressed or focused.
	 */
	private StateListDrawable GetButtonStates(String name) {
		// StateListDrawable uses the first state set that matches. The empty set matches any
		// state, so it has to be added last or the highlighted art would never show.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, resource_manager.GetDrawable(name + "highlighted"));
		states.addState(new int[] { android.R.attr.state_focused }, resource_manager.GetDrawable(name + "highlighted"));
		states.addState(new int[] {}, resource_manager.GetDrawable(name));
		return states;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fades this screen in each time it comes to the front.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);

		// Continue is offered while a game is in progress
		findViewById(R.id.continueBtn).setVisibility(modeldata.getInstance().allAnswered() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The tap sound plays before the action, for every menu button.
		SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);

		int id = v.getId();
		if (id == R.id.playBtn) {
			// Clears every answer before NewBlock opens, so the saved progress is back to that of
			// a fresh game before any question is shown.
			modeldata.getInstance().resetAnswers();
			startActivity(new Intent(this, NewBlock.class));
		} else if (id == R.id.continueBtn) {
			startActivity(new Intent(this, QuestionActivity.class));
		} else if (id == R.id.rulesBtn) {
			startActivity(new Intent(this, RulesActivity.class));
		} else if (id == R.id.aboutBtn) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (id == R.id.othersBtn) {
			Intent intent = new Intent(this, OtherProductsActivity.class);
			intent.putExtra("mother", mother);
			startActivity(intent);
		} else if (id == R.id.upgradeBtn) {
			try {
				// The store app's scheme is tried first. With no app to handle it, startActivity
				// throws ActivityNotFoundException and the same page opens on the web.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + full)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + full)));
			}
		}
	}

	/**
	 * Back leaves the app.
	 */
	@Override
	public void onBackPressed() {
		SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
		// No confirmation is asked: the tap sound plays and the menu closes at once.
		finish();
	}
}

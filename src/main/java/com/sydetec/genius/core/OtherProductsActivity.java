/*
 * Lists products from a ProductsAdapter whose data is queried on a background thread, with a
 * progress bar standing in as the list's empty view while loading. The "mother" intent extra
 * chooses whether the title and bottom-bar backgrounds come from packaged resources or from
 * ResourceManager. The query result picks one of three outcomes: the filled list, an empty
 * message, or a clickable error view that reruns the query. Exit is a back press or a
 * left-to-right swipe. Each slides the tab bar frame out and finishes through
 * CallBack(ENDACTIVITY), and back is accepted only once the slide-in has reached
 * CallBack(SETLISTENERS).
 */
package com.sydetec.genius.core;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydetec.genius.core.quiz.Constants;
import com.sydetec.genius.core.util.AfterAnimationCallback;
import com.sydetec.genius.core.util.AnimationCallback;
import com.sydetec.genius.core.util.ProductsAdapter;

/**
 * Lists the publisher's other apps that are not installed yet, each opening its store page.
 */
public class OtherProductsActivity extends FragmentActivity implements
		View.OnClickListener, AnimationCallback {

	/**
	 * Read once from the intent extra "mother", false when absent; used by SetDynamicLayout and
	 * passed to ProductsAdapter.
	 */
	private boolean mother;

	private boolean going_back = false;
	private boolean back_enabled = false;

	private ResourceManager resource_manager;

	private ProductsAdapter products_adapter;

	private ProgressBar progressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceManager.GetInstance().GetLayout(
				R.layout.other_products));

		Intent intent = getIntent();
		mother = intent.getBooleanExtra("mother", false);

		resource_manager = ResourceManager.GetInstance();

		// Set dynamic layout
		SetDynamicLayout();

		// Setup flinger to close activity when the user swipes the screen
		// horizontally
		SetupFlinger();

		// Built in code and added to the content root so it sits centered over the layout.
		// setEmptyView only toggles the visibility of a view that is already in the hierarchy.
		progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar.setIndeterminate(true);

		((ListView) findViewById(R.id.other_products_list))
				.setEmptyView(progressBar);

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		root.addView(progressBar);

		// The adapter must exist before PopulateData, which queries through it.
		products_adapter = new ProductsAdapter(this, mother);

		PopulateData();

		// Animate the layout if API level 15+
		if (android.os.Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			// Here the whole tab bar frame moves as one view, so its single animation carries the
			// SETLISTENERS listener.
			TranslateAnimation translation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			translation.setDuration(Constants.TABBARSINGLEINDURATION);
			translation.setStartOffset(Constants.TABBARSINGLEINDELAY);
			translation.setInterpolator(new DecelerateInterpolator());
			translation.setFillAfter(true);
			translation.setAnimationListener(new AfterAnimationCallback(this,
					Constants.SETLISTENERS));
			findViewById(R.id.tabbar_frame).clearAnimation();
			findViewById(R.id.tabbar_frame).startAnimation(translation);
		} else {
			// Otherwise, enable the layout immediately
			CallBack(Constants.SETLISTENERS);
		}
	}

	/**
	 * With mother true, both images come from the app's own resources; otherwise they are looked
	 * up by name in ResourceManager.
	 */
	private void SetDynamicLayout() {
		findViewById(R.id.otherappstitle).setBackgroundDrawable(
				mother ? getResources().getDrawable(R.drawable.otherappstitle)
						: resource_manager.GetDrawable("otherappstitle"));

		findViewById(R.id.tabbar_frame).setBackgroundDrawable(
				mother ? getResources().getDrawable(
						R.drawable.otherappsbottombar) : resource_manager
						.GetDrawable("otherappsbottombar"));
	}

	private GestureDetector gesture_detector;
	View.OnTouchListener gesture_listener;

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
						// The direction test is mirrored from NewBlock: end x minus start x must
						// reach MINFLINGEDIST. Example: start 100, end 350 gives -(100 - 350) =
						// 250.
						try {
							// Ignore mostly vertical swipes
							if (Math.abs(e1.getRawX() - e2.getRawX()) < Math.abs(e1
									.getRawY() - e2.getRawY()))
								return false;
							// Only left to right swipes
							if (-(e1.getRawX() - e2.getRawX()) < Constants.MINFLINGEDIST)
								return false;
							if (Math.abs(velocityX) < Constants.MINFLINGESPEED)
								return false;

							// Play a sound
							SoundManager.getInstance().playSound(Constants.SOUND_SWIPE);

							FadeOutActivity();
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

		findViewById(R.id.other_products_background).setOnTouchListener(
				gesture_listener);
		findViewById(R.id.other_products_background).setOnClickListener(null);

		findViewById(R.id.other_products_list).setOnTouchListener(
				gesture_listener);
		((ListView) findViewById(R.id.other_products_list))
				.setOnItemClickListener(null);
	}

	/**
	 * Only DISABLE has an effect; it removes the touch listeners and clears the list's item-click
	 * listener.
	 */
	private void SetFlinger(int flag) {
		if (flag == Constants.DISABLE) {
			findViewById(R.id.other_products_background).setOnTouchListener(
					null);
			findViewById(R.id.other_products_background)
					.setOnClickListener(null);

			findViewById(R.id.other_products_list).setOnTouchListener(null);
			((ListView) findViewById(R.id.other_products_list))
					.setOnItemClickListener(null);
		}
	}

	/**
	 * success is written in doInBackground and read in onPostExecute on the UI thread. Each call
	 * builds a new AsyncTask, since one instance can run only once, which the error retry relies
	 * on.
	 */
	private void PopulateData() {
		// Fetching data on background thread
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			boolean success = false;

			@Override
			protected Void doInBackground(Void... params) {
				success = products_adapter.QueryData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				FillListView(success);
				super.onPostExecute(result);
			}
		};

		// The three nulls are unused parameters of the Void task.
		task.execute(null, null, null);
	}

	private void FillListView(boolean success) {
		// Rows are shown only on success with a nonzero count. A query that succeeded with nothing
		// to list shows the empty message; a failed query shows the retry error view.
		if (success && products_adapter.products_size != 0) { /* Data available */
			((ListView) findViewById(R.id.other_products_list))
					.setAdapter(products_adapter);
			// The Handler is created in onPostExecute, on the UI thread, so DisableAnimations runs
			// there 10 ms after the adapter is set.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					products_adapter.DisableAnimations();
				}
			}, 10);
		} else if (success) { /* No data available */
			// The list has no adapter, so its empty view, the progress bar, would stay visible
			// unless hidden here.
			findViewById(R.id.other_products_list).setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.other_products_empty).setVisibility(View.VISIBLE);
		} else { /* Error state */
			findViewById(R.id.other_products_list).setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.other_products_error)
					.setVisibility(View.VISIBLE);
			// This is the only place the activity registers itself as a click listener, so onClick
			// treats every click as a retry.
			findViewById(R.id.other_products_error).setOnClickListener(this);
		}
	}

	/**
	 * back_enabled is cleared first, so a back press during the slide-out is ignored.
	 */
	private void FadeOutActivity() {
		back_enabled = false;
		// Collapse the tabbar if API level 15 or above
		if (android.os.Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION) {
			TranslateAnimation translation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			translation.setDuration(Constants.TABBARSINGLEOUTDURATION);
			translation.setStartOffset(Constants.TABBARSINGLEOUTDELAY);
			translation.setInterpolator(new DecelerateInterpolator());
			translation.setFillAfter(true);
			translation.setAnimationListener(new AfterAnimationCallback(this,
					Constants.ENDACTIVITY));
			findViewById(R.id.tabbar_frame).clearAnimation();
			findViewById(R.id.tabbar_frame).startAnimation(translation);
		} else {
			// Otherwise just call CallBack immediately
			CallBack(Constants.ENDACTIVITY);
		}
	}

	/**
	 * Opens the store app with a market: URI for the given id; if no activity handles it, the same
	 * id goes into a web store URL instead.
	 */
	public void BuyProduct(String product_id) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + product_id)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ product_id)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the fade animations for the transition that shows this activity.
		overridePendingTransition(R.anim.layout_fadein, R.anim.layout_fadeout);
	}

	@Override
	public void onBackPressed() {
		// Accepted only after the slide-in has enabled back, and only once.
		if (!going_back && back_enabled) {
			going_back = true;
			// Play a sound and fade out the activity
			SoundManager.getInstance().playSound(Constants.SOUND_BUTTON_PRESSED);
			FadeOutActivity();
		}
	}

	@Override
	public void CallBack(int parameter) {
		if (parameter == Constants.SETLISTENERS) {
			resource_manager.SetLayout(R.layout.other_products);

			// From here a back press can start the fade-out.
			back_enabled = true;
		} else if (parameter == Constants.ENDACTIVITY) {
			finish();
		}
	}

	/**
	 * Restores the loading state by showing the list and spinner and hiding the error view. Its
	 * listener is removed until the next failure attaches it again, then the query reruns.
	 */
	@Override
	public void onClick(View v) {
		// Taking action on error state clicks
		findViewById(R.id.other_products_list).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		findViewById(R.id.other_products_error).setVisibility(View.GONE);
		findViewById(R.id.other_products_error).setOnClickListener(null);

		PopulateData();
	}
}

package com.sydetec.genius.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydetec.genius.core.modeldata.DatabaseHelper;
import com.sydetec.genius.core.modeldata.modeldata;
import com.sydetec.genius.greece.lite.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as the system would: starts each activity of the app that it asks
 * for, resumes the one below when the top one finishes, and keeps the other intents (store pages,
 * share links, choosers) for the test to read.
 */
final class App {

	/**
	 * Controllers in start order; the last one is the top activity.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Intents with no component, which the app sends outside itself.
	 */
	final List<Intent> outside = new ArrayList<>();

	/** Background tasks started and not yet finished. */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * A cached pool gives each task its own thread, so a task that waits on another one cannot
	 * stall the queue.
	 */
	private static final ExecutorService background = Executors.newCachedThreadPool();

	/**
	 * Robolectric keeps static singletons from one test to the next: set them back, as a new
	 * process finds them.
	 */
	static void newProcess() {
		// callConstructor reaches the constructor whatever its access.
		ReflectionHelpers.setStaticField(ResourceManager.class, "instance",
				ReflectionHelpers.callConstructor(ResourceManager.class));
		ReflectionHelpers.setStaticField(modeldata.class, "INSTANCE", new modeldata());
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		// AsyncTasks still run on real threads, counted, so that run() lets them finish first
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			background.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** A new process started from the launcher, run past the splash. */
	static App launch() {
		newProcess();
		App app = new App();
		app.open(new Intent(RuntimeEnvironment.getApplication(), Launcher.class));
		app.run(2500);
		return app;
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	void open(Intent intent) {
		// A top activity that is already finishing is torn down by follow(), not stopped here.
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		try {
			// Only explicit intents come here; a class that is not on the classpath fails the
			// test.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the given time pass on the main looper, background tasks finishing first. */
	void run(long millis) {
		// Runs in 10 ms steps, so that activities started in one step are opened and finished ones
		// are dropped before the next step.
		for (long t = 0; t < millis; t += 10) {
			// Waits at most 10 s for background tasks on each step, then idles anyway, so a task
			// that never ends cannot hang the run.
			long until = System.currentTimeMillis() + 10000;
			while (running.get() > 0 && System.currentTimeMillis() < until) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			follow();
		}
	}

	private void follow() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null) {
				open(intent);
			} else {
				outside.add(intent);
			}
		}
		// Walks backwards so that a removal does not shift the indices still to be visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				boolean was_top = i == stack.size() - 1;
				stack.remove(i).pause().stop().destroy();
				// The activity below is restarted and resumed only when the top one finishes; a
				// finishing activity lower down leaves the top alone.
				if (was_top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	/** Taps a view of the top activity, then lets the screens move on. */
	void tap(int id) {
		top().findViewById(id).performClick();
		run(1500);
	}

	/** A fast horizontal swipe over a view: to the left for a negative dx. */
	void swipe(int id, float dx) {
		View view = top().findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Down at x=300, a move to halfway, up at 300+dx, all within 40 ms: with dx=-300 the
		// finger ends at x=0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
		run(1500);
	}

	void back() {
		top().onBackPressed();
		run(1500);
	}

	String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	/** Whether the sound of that raw resource was played. */
	static boolean played(int raw) {
		// Reads SoundManager's private pool to ask its shadow.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "mSoundPool")).wasResourcePlayed(raw);
	}

	/** The last intent that the app sent outside itself. */
	Intent sent() {
		// follow() first, so that intents sent since the last run are counted.
		follow();
		return outside.get(outside.size() - 1);
	}

	boolean shown(int id) {
		return top().findViewById(id).getVisibility() == View.VISIBLE;
	}
}

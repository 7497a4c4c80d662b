/*
 * Keeps a stack of weakly held activities behind a lazily made singleton, so code can find or
 * finish them. Every read or change of the stack holds the instance lock, while finish() calls run
 * outside it. remove both drops the given activity and prunes entries whose activity has been
 * collected.
 */
package com.miremex.tmallgouwu.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * The app's activity stack. Entries are weak, so an activity that never removes itself is not
 * kept alive here.
 */
public class AppManager {
	private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();
	// Made on first use (the tests drop it to start each with an empty stack).
	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Removing first keeps one entry per activity and moves a re-added activity to the top.
		remove(activity);
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Removes the activity and finishes it, unless it is already finishing: NewDetailActivity
	 * calls this from its own finish().
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) return;
		synchronized (this) {
			remove(activity);
		}
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		ArrayList<Activity> list = new ArrayList<Activity>();
		synchronized (this) {
			for (WeakReference<Activity> ref : activityStack) {
				// Strong references are copied under the lock, so the activities cannot be
				// collected before they are finished below.
				if (ref.get() != null) list.add(ref.get());
			}
			activityStack.clear();
		}
		// finish() runs outside the lock, as it does in finishActivity.
		for (Activity a : list) {
			if (!a.isFinishing()) a.finish();
		}
	}

	/** The live (not finishing, not destroyed) activity of that class added last, or null. */
	public synchronized Activity getActivity(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity a = activityStack.get(i).get();
			if (a != null && a.getClass().equals(cls) && !a.isFinishing() && !a.isDestroyed()) return a;
		}
		return null;
	}

	private void remove(Activity activity) {
		Iterator<WeakReference<Activity>> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			if (a == null || a == activity) it.remove();
		}
	}
}

package service;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * The Application. It keeps the activities that are open (each BaseActivity adds itself on
 * create and removes itself on release), so that exit can close them all.
 */
public class MuzzikApp extends Application {

	private static MuzzikApp instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized MuzzikApp MuzzikAppInstance() {
		if (instance == null)
			instance = new MuzzikApp();
		return instance;
	}

	public synchronized void addActicity(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public synchronized void deleteActicity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity. */
	public void exit() {
		ArrayList<Activity> open;
		synchronized (this) {
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open)
			activity.finish();
	}
}

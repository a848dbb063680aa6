/*
 * Keeps a process-wide list of live activities in the order they were added, so code can find the
 * newest one or the newest of a given class, and can finish activities in bulk. The list stays
 * null until the first addActivity call, so every reader guards against null. The base activities
 * add themselves in onCreate and remove themselves in onDestroy.
 */
package xtom.frame;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {
	private static ArrayList<Activity> activities = null;
	/**
	 * Returns null if no activity has been added yet.
	 */
	public static ArrayList<Activity> getActivities() {
		return activities;
	}

	public static Activity getTopActivityOf(Class<?> class1) {
		ArrayList<Activity> acts = getActivitiesOf(class1);
		// Later additions sit at the end of the list, so the last match is the most recently added
		// instance of that class. getActivitiesOf never returns null, and an empty result gives
		// null here.
		return acts.size() == 0 ? null : acts.get(acts.size() - 1);
	}

	public static ArrayList<Activity> getActivitiesOf(Class<?> class1) {
		ArrayList<Activity> result = new ArrayList<Activity>();
		// Matching compares exact classes, so subclasses of class1 are not included.
		if (activities != null)
			for (Activity activity : activities)
				if (activity.getClass().equals(class1))
					result.add(activity);

		return result;

	}
	public static void addActivity(Activity paramActivity){
		if (activities == null)
			activities = new ArrayList<Activity>();
		// Adding an activity that is already present does nothing, so the list holds at most one
		// entry per activity.
		if (!activities.contains(paramActivity))
			activities.add(paramActivity);
	}
	public static void removeActivity(Activity paramActivity){
		if (activities != null)
			activities.remove(paramActivity);
	}

	public static Activity getTopActivity(){
		Activity localActivity = null;
		int i = 0;
		if (activities != null)
		{
			i = activities.size();	
			if(i > 0){
				localActivity = (Activity)activities.get(i - 1);

			}
		}
		return localActivity;
	}

	public static void finishAll() {
		if (activities != null) {
			for (Activity activity : activities)
				activity.finish();
			// The list is emptied directly rather than through removeActivity, so it is empty as
			// soon as this method returns.
			activities.clear();
		}
	}

	public static void finishActivitiesOf(Class<?> class1) {
		ArrayList<Activity> acts = new ArrayList<Activity>();
		if (activities != null)
			for (Activity activity : activities)
				if (activity.getClass().equals(class1))
					activity.finish();
	}
}

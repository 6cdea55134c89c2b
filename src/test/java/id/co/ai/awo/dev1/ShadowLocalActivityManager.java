/*
 * Replaces LocalActivityManager inside Robolectric so that activity groups can host child
 * activities. Each id maps to an ActivityController that Robolectric builds, kept in insertion
 * order, and the last child started or reused is the current activity. startActivity reuses a live
 * child unless the intent carries FLAG_ACTIVITY_CLEAR_TOP, in which case it destroys the old child
 * first. destroyActivity tears a child down and forgets it, and getActivity and getCurrentActivity
 * read from this same state.
 */
package id.co.ai.awo.dev1;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host's part (robolectric-notes.md): the real startActivity fails inside Robolectric's
 * ActivityThread, so embedded activities are built with Robolectric, with the group as parent.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject LocalActivityManager real;
	/**
	 * Children by id; an entry exists only after its activity has been driven to resumed, and it
	 * is removed when the child is destroyed.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> c = started.get(id);
		// For example, starting id A twice without FLAG_ACTIVITY_CLEAR_TOP returns the first
		// instance's window and makes it current again, with no further lifecycle calls.
		if (c != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			current = c.get();
			return current.getWindow();
		}
		if (c != null) destroyActivity(id, true);
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// The child's parent is set to the real manager's mParent field, so calls the child makes
		// through getParent reach the group.
		Shadows.shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
		// The child is driven all the way to resumed before it is recorded, so an exception here
		// leaves no entry behind.
		c.create().start().postCreate(null).resume();
		started.put(id, c);
		current = c.get();
		return current.getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> c = started.remove(id);
		if (c == null) return null;
		c.pause().stop().destroy();
		// Clears current only when the destroyed child was the current one; destroying any other
		// id leaves it as it is.
		if (current == c.get()) current = null;
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}

/*
 * Static entry points that forward to Glide and cast the request managers returned by with() to
 * GlideRequests.
 */
package org.lanvavo.dingoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideApp {

	private GlideApp() {}

	/**
	 * Nullable, so callers must handle the case where no cache directory is returned.
	 */
	@Nullable
	public static File getPhotoCacheDir(Context context) {
		return Glide.getPhotoCacheDir(context);
	}

	@Nullable
	public static File getPhotoCacheDir(Context context, String cacheName) {
		return Glide.getPhotoCacheDir(context, cacheName);
	}

	public static Glide get(Context context) {
		return Glide.get(context);
	}

	/**
	 * Replaces Glide's singleton. It is meant for tests and is paired with tearDown, which clears
	 * it.
	 */
	@SuppressLint({"VisibleForTests"})
	@VisibleForTesting
	public static void init(Glide glide) {
		Glide.init(glide);
	}

	@SuppressLint({"VisibleForTests"})
	@VisibleForTesting
	public static void tearDown() {
		Glide.tearDown();
	}

	/**
	 * The cast succeeds only when Glide produces GlideRequests managers; any other RequestManager
	 * type throws ClassCastException. The same applies to every with overload below.
	 */
	public static GlideRequests with(Context context) {
		return (GlideRequests)Glide.with(context);
	}

	public static GlideRequests with(Activity activity) {
		return (GlideRequests)Glide.with(activity);
	}

	public static GlideRequests with(FragmentActivity activity) {
		return (GlideRequests)Glide.with(activity);
	}

	public static GlideRequests with(Fragment fragment) {
		return (GlideRequests)Glide.with(fragment);
	}

	public static GlideRequests with(android.support.v4.app.Fragment fragment) {
		return (GlideRequests)Glide.with(fragment);
	}

	public static GlideRequests with(View view) {
		return (GlideRequests)Glide.with(view);
	}
}

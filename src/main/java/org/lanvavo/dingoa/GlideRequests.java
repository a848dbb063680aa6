package org.lanvavo.dingoa;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's request manager, which Glide.with returns (through Glide's generated factory) and
 * GlideApp hands out.
 */
public class GlideRequests extends RequestManager {

	/**
	 * Only passes its arguments on to RequestManager; all behaviour is inherited.
	 */
	public GlideRequests(Glide glide, Context context) {
		super(glide, context);
	}
}

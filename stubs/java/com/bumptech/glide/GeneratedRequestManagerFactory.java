// Stands in for the request manager factory Glide's annotation processor generates for this app (in
// Glide's own package): it makes Glide.with(...) return the app's GlideRequests, as GlideApp expects.
package com.bumptech.glide;

import android.content.Context;

import org.lanvavo.dingoa.GlideRequests;

final class GeneratedRequestManagerFactory implements Glide.RequestManagerFactory {

    @Override
    public RequestManager build(Glide glide, Context context) {
        return new GlideRequests(glide, context);
    }
}

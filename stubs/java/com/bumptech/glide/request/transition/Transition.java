// Stand-in for Glide 4.x (com.bumptech.glide.request.transition.Transition): the animation a
// resource arrives with; the stand-in loader passes none (null).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}

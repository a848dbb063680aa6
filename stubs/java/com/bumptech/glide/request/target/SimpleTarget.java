// Stand-in for Glide 4.x (com.bumptech.glide.request.target.SimpleTarget): a Target for code that
// only wants the resource.
package com.bumptech.glide.request.target;

public abstract class SimpleTarget<Z> implements Target<Z> {
}

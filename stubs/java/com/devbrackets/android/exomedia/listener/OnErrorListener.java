// Stand-in for ExoMedia (com.devbrackets.android.exomedia.listener.OnErrorListener): told when the
// AudioPlayer failed; true when the error was handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    boolean onError(Exception e);
}

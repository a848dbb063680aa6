// Stand-in for ExoMedia (com.devbrackets.android.exomedia.listener.OnCompletionListener): told when the
// AudioPlayer has played to its end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}

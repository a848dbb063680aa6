// Stand-in for ExoMedia (com.devbrackets.android.exomedia.listener.OnPreparedListener): told when the
// AudioPlayer is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();
}

/*
 * Stand-in for the Vitamio player library (not served): the Vitamio video view handed on to the
 * platform's android.widget.VideoView (android.media.MediaPlayer).
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays through the platform's VideoView and MediaPlayer, not Vitamio's native player; a volume
 * set before the player is prepared is stored and applied in onPrepared.
 */
public class VideoView extends android.widget.VideoView {

    private MediaPlayer mediaPlayer;
    private float leftVolume = 1, rightVolume = 1;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mediaPlayer = new MediaPlayer(mp);
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                l.onCompletion(new MediaPlayer(mp));
            }
        });
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }
}

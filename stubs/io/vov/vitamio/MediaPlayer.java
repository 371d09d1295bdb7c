/*
 * Stand-in for the Vitamio player library (not served): wraps the platform's
 * android.media.MediaPlayer that io.vov.vitamio.widget.VideoView plays with.
 */
package io.vov.vitamio;

public class MediaPlayer {

    private final android.media.MediaPlayer mediaPlayer;

    public MediaPlayer(android.media.MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}

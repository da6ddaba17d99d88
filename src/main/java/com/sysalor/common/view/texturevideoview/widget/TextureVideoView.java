package com.sysalor.common.view.texturevideoview.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;

/**
 * Plays one video on a TextureView, so the video can be faded with alpha and laid out like any
 * view. The player is opened once both a video and the view's surface are there; start() before
 * that plays as soon as the video is prepared. Videos loop unless setLooping(false) is called.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Player events of the current video, delivered on the main thread. */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri uri;
    private MediaPlayerCallback callback;
    private boolean prepared;
    /** Whether the caller wants the video playing; applied once the player is prepared. */
    private boolean playWhenReady;
    private boolean looping = true;
    private boolean muted;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.fromFile(new File(path)));
    }

    /** Replaces the current video; a null uri only stops playback. */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        releasePlayer();
        openVideo();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /** Silences this video and every later one played by this view. */
    public void mute() {
        muted = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void start() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Continues from where pause() stopped; after stop() the video starts again from the beginning. */
    public void resume() {
        if (mediaPlayer == null) {
            playWhenReady = true;
            openVideo();
        } else {
            start();
        }
    }

    /** Stops playback and frees the player; the video stays set, so resume() or start() plays it anew. */
    public void stop() {
        playWhenReady = false;
        releasePlayer();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (muted) {
                mp.setVolume(0f, 0f);
            }
            if (callback != null) {
                callback.onPrepared(mp);
            }
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) {
                callback.onCompletion(mp);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) {
                callback.onBufferingUpdate(mp, percent);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (callback != null) {
                callback.onVideoSizeChanged(mp, width, height);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> callback != null && callback.onInfo(mp, what, extra));
        player.setOnErrorListener((mp, what, extra) -> {
            playWhenReady = false;
            if (callback != null) {
                callback.onError(mp, what, extra);
            }
            // Handled here, so the player does not also report onCompletion.
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            player.setLooping(looping);
            if (muted) {
                player.setVolume(0f, 0f);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            releasePlayer();
            if (callback != null) {
                callback.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer == null) {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface goes with the window; the video opens again when a new one arrives.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }
}

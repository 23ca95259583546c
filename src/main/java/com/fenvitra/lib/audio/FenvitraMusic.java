package com.fenvitra.lib.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class FenvitraMusic {
    private static final String TAG = "FenvitraMusic";

    /** Left volumn (0.0 ~ 1.0) */
    private float mLeftVolume;

    /** Right volumn (0.0 ~ 1.0) */
    private float mRightVolume;

    /** Background music file name */
    private String mCurrentPath;

    /** Background music player */
    private MediaPlayer mBackgroundMediaPlayer;

    /** Is background music paused */
    private boolean mIsPaused;

    private boolean mIsStoped;

    private Context mContext;

    /**
     * Preload background music
     * 
     * @param path
     */
    public void preloadBackgroundMusic(String path) {
        // Preload background music must before play background music
        if ((mCurrentPath == null) || (!mCurrentPath.equals(path))) {
            // Release old resource and create a new one
            if (mBackgroundMediaPlayer != null) {
                mBackgroundMediaPlayer.release();
                mBackgroundMediaPlayer = null;
            }

            mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            mCurrentPath = path;
        }
    }

    /**
     * Play background music
     * 
     * @param path
     *            The path of the background music file
     * @param loop
     *            Whether the background music loop or not
     */
    public void playBackgroundMusic(String path, boolean loop) {
        if (mCurrentPath == null) {
            // The first time to loading background music, or because call end
            // make the mBackgroundMediaPlayer to null.
            mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            // The path is recorded even when creation failed. A repeat call with the same path
            // then keeps the null player and only logs.
            mCurrentPath = path;
        } else {
            if (!mCurrentPath.equals(path)) {
                // The currently loaded background music is not the Want to play
                // background music.
                if (mBackgroundMediaPlayer != null) {
                    mBackgroundMediaPlayer.release();
                    mBackgroundMediaPlayer = null;
                    mIsStoped = true;
                }

                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
                mCurrentPath = path;
            }
        }

        if (mBackgroundMediaPlayer == null) {
            Log.e(TAG, "playBackgroundMusic: background media player is null");
        } else {
            // If the background music is playing, stop it.
            // The sound effect is on another sound pool. So, do not need to
            // stop.
            stopBackgroundMusic();

            mBackgroundMediaPlayer.setLooping(loop);

            try {
                // The Stop state of mediaTrack can not be reused.
                // So it is necessary to call prepare when playback is stopped
                mBackgroundMediaPlayer.prepare();
                mBackgroundMediaPlayer.seekTo(0);

                mBackgroundMediaPlayer.start();

                // These flags are only reset when start() succeeds. On an exception the player
                // stays stopped and reports not playing.
                mIsPaused = false;
                mIsStoped = false;
            } catch (Exception e) {
                Log.e(TAG, "playBackgroundMusic: error state");
            }
        }
    }

    /**
     * Stop playing background music
     */
    public void stopBackgroundMusic() {

        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.stop();

            mIsPaused = false;
            mIsStoped = true;
        }
    }

    /**
     * Pause playing background music
     */
    public void pauseBackgroundMusic() {
        // mIsPaused is set only when something was playing, so resumeBackgroundMusic() after a
        // stop does nothing.
        if (mBackgroundMediaPlayer != null && isBackgroundMusicPlaying()) {
            mBackgroundMediaPlayer.pause();

            mIsPaused = true;
        }
    }

    /**
     * Resume playing background music
     */
    public void resumeBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mIsPaused) {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
    }

    /**
     * Rewind playing background music
     */
    public void rewindBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.stop();
            try {
                // The Stop state of mediaTrack can not be reused.
                // So it is necessary to call prepare when playback is stopped
                mBackgroundMediaPlayer.prepare();
                mBackgroundMediaPlayer.seekTo(0);

                mBackgroundMediaPlayer.start();
                mIsPaused = false;
                mIsStoped = false;
            } catch (Exception e) {
                Log.e(TAG, "rewindBackgroundMusic: error state");
            }
        }
    }

    /**
     * The background music is playing or not
     * 
     * @return true if playing, or false
     */
    public boolean isBackgroundMusicPlaying() {
        boolean isPlaying = false;
        // isPlaying() is not called on a stopped player. Any exception counts as not playing.
        if (mBackgroundMediaPlayer != null && !mIsStoped) {
            try {
                isPlaying = mBackgroundMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                Log.e(TAG, "mBackgroundMediaPlayer.isPlaying(): error");
            } catch (Exception e) {
                Log.e(TAG, "mBackgroundMediaPlayer.isPlaying(): error");
            }
        }

        return isPlaying;
    }

    /**
     * Release the shared memory resources used by background music.
     */
    public void end() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
            mIsStoped = true;
        }

        // This also clears mCurrentPath and resets the volume to 0.5, so the next play creates a
        // fresh player.
        initData();
    }

    /**
     * The volume of the background music within the range of 0.0 ~ 1.0
     */
    public float getBackgroundVolume() {
        // Returns 0 when there is no player, even if a volume was set. With both channels at 0.6
        // it returns 0.6.
        if (mBackgroundMediaPlayer != null) {
            // The left volume is kept equal to the right volume.
            return (mLeftVolume + mRightVolume) / 2;
        }

        return 0.0f;
    }

    /**
     * set the volume of background music.
     * 
     * @param volume
     *            must be within the range of 0.0 ~ 1.0
     */
    public void setBackgroundVolume(float volume) {
        // Out-of-range values are clamped, so 1.5 becomes 1.0. The value is kept even without a
        // player and applied when the next player is created.
        if (volume < 0.0f) {
            volume = 0.0f;
        }

        if (volume > 1.0f) {
            volume = 1.0f;
        }

        mLeftVolume = mRightVolume = volume;

        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    /*
     * init some data
     */
    private void initData() {
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mIsStoped = false;
        mCurrentPath = null;
    }
    
    public FenvitraMusic(Context context)
    {
    	mContext = context;
    	initData();
    }

    /*
     * load file from an absolute path or from the APK assets
     */
    private MediaPlayer createMediaplayerFromAssets(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
    
        try {
        	// A leading "/" means an absolute file path; anything else is opened as an APK asset
        	// name.
        	if (path.startsWith("/")) {
        		mediaPlayer.setDataSource(path);
        	} else {
	            AssetFileDescriptor assetFileDesciptor = mContext
	                    .getAssets().openFd(path);
        	
	            mediaPlayer.setDataSource(assetFileDesciptor.getFileDescriptor(),
	                    assetFileDesciptor.getStartOffset(),
	                    assetFileDesciptor.getLength());
	            assetFileDesciptor.close();
        	}
        	
            mediaPlayer.prepare();
            
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    
        return mediaPlayer;
    }
}

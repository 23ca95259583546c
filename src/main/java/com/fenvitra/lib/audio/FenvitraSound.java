package com.fenvitra.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effect player on a SoundPool. As in FenvitraMusic, a path that starts with "/" is a file
 * and any other path an asset.
 */
public class FenvitraSound {
    private static final String TAG = "FenvitraSound";
    private static final int MAX_SIMULTANEOUS_STREAMS = 5;

    private Context mContext;
    private SoundPool mSoundPool;
    /** Sound id of each loaded path */
    private HashMap<String, Integer> mPathSoundIdMap = new HashMap<String, Integer>();
    /** Streams started for each path, so that unloading stops them */
    private HashMap<String, ArrayList<Integer>> mPathStreamIdsMap = new HashMap<String, ArrayList<Integer>>();
    private float mLeftVolume = 0.5f;
    private float mRightVolume = 0.5f;

    public FenvitraSound(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Answers the sound id, or -1 when loading fails.
     */
    public int preloadEffect(String path) {
        Integer soundId = mPathSoundIdMap.get(path);
        if (soundId != null) {
            return soundId;
        }
        int id = 0;
        try {
            if (path.startsWith("/")) {
                id = mSoundPool.load(path, 0);
            } else {
                id = mSoundPool.load(mContext.getAssets().openFd(path), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        if (id <= 0) {
            return -1;
        }
        mPathSoundIdMap.put(path, id);
        return id;
    }

    public int playEffect(String path, boolean loop) {
        int soundId = preloadEffect(path);
        if (soundId == -1) {
            return -1;
        }
        int streamId = mSoundPool.play(soundId, mLeftVolume, mRightVolume, 1, loop ? -1 : 0, 1.0f);
        ArrayList<Integer> streamIds = mPathStreamIdsMap.get(path);
        if (streamIds == null) {
            streamIds = new ArrayList<Integer>();
            mPathStreamIdsMap.put(path, streamIds);
        }
        streamIds.add(streamId);
        return streamId;
    }

    public void unloadEffect(String path) {
        ArrayList<Integer> streamIds = mPathStreamIdsMap.remove(path);
        if (streamIds != null) {
            for (Integer streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
        }
        Integer soundId = mPathSoundIdMap.remove(path);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    /**
     * Volume within 0 to 1 (the audio thread keeps it there), applied to every effect that is
     * playing and to those played later.
     */
    public void setEffectsVolume(float volume) {
        mLeftVolume = mRightVolume = volume;
        for (ArrayList<Integer> streamIds : mPathStreamIdsMap.values()) {
            for (Integer streamId : streamIds) {
                mSoundPool.setVolume(streamId, mLeftVolume, mRightVolume);
            }
        }
    }

    public void pauseAllEffects() {
        mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        mSoundPool.autoResume();
    }

    public void end() {
        mSoundPool.release();
        mPathSoundIdMap.clear();
        mPathStreamIdsMap.clear();
    }
}

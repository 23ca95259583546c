/*
 * Reads and sets the music stream's volume through the system AudioManager, in the device's own
 * steps from 0 up to getMusicMaxVol.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, stepped by the volume keys.
 */
public class FenvitraAudioManager {
    private AudioManager mAudioManager;

    public FenvitraAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMusicVol() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMusicMaxVol() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMusicVol(int volume) {
        // Flags of 0 change the volume without showing the system volume UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}

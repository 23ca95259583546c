/*
 * Plays background music and sound effects on its own thread, fed by static calls that other
 * threads make through the single instance in sme. Music requests go into one queue, and sound
 * requests go into two queues that are used in turn. Each pass of run() preloads one sound file,
 * plays every queued music request, switches to the other sound queue and plays its requests, and
 * then applies any volume change a setter made. The constructor must run before the static calls
 * do anything and before start(). When the loop ends, shutdown() releases the players and clears
 * sme, so later static calls return at once.
 */
package com.fenvitra.lib.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.cs.lib.CrazySpriteActivity;

/**
 * 声音播放类
 *
 */
public class FenvitraAudioThread extends Thread {

    /**
     * Set by the constructor and cleared by shutdown(); every static entry point returns without
     * doing anything while it is null. The static entry points, shutdown() and run()'s work on the
     * queues hold the class lock, so the game's threads and this one never touch them at once.
     */
    public static FenvitraAudioThread   sme = null; // 唯一的实例
    /**
     * Taken from CrazySpriteActivity.handler in the constructor; sendMsgToMain sends nothing while
     * it is null.
     */
    public static Handler             mainhandler = null;

    private Context                   mContext;
    private LinkedList<SoundPlayNode> mMusicList;
    /**
     * Two request queues, indexed 0 and 1 to match the modulo-2 ring: playSound appends to one
     * while run() drains the one named by soundLstRing.
     */
    ArrayList<LinkedList<SoundPlayNode>>
                                      mSoundListArray;
    private String                    mediarootpath = "";
    public static FenvitraSound         dhsound;
    public static FenvitraMusic         dhmusic;
    public static FenvitraAudioManager  dhmusicmg;
    /**
     * The Cur fields hold the volume last pushed to the players, and musicvolume and soundvolume
     * hold the target, clamped to 0..1 by the setters. Whenever the two differ, run() copies the
     * target into Cur and applies it, so a setter takes effect on the next pass.
     */
    private float                     musicvolumeCur = 0.5f;
    private float 	                  soundvolumeCur = 0.5f;
    private float                     musicvolume = 0.5f;
    private float                     soundvolume = 0.5f;
    /**
     * Index of the sound queue being written, or -1 when no write is in progress; playSound sets
     * and resets it while holding the class lock.
     */
    private static int                soundWriteMutex = -1;
    private static int                soundLstRing = 0;
    /**
     * Only onResume reads this; while it is set, resuming leaves music and effects paused.
     */
    private boolean                   mute = false;


    public static String   threadname = "audiothread";

    /**
     * Set through SetInterrupt; when it is true, the run loop exits after its current pass and
     * sleep, then shuts down.
     */
    private static boolean       bInterrupt = false;

    /**
     * One queued request: a file name relative to mediarootpath and a value, where 0 plays once
     * and any other number loops.
     */
    public static class SoundPlayNode {
        String filename;
        int    value;

        public SoundPlayNode(String _f, int _v) {
            filename = _f;
            value = _v;
        }

    }

    public static String        TAG             = "===audio=== ";
    public static final int     PLAY_MUSIC_OK   = 1001;
    public static final int     PLAY_MUSIC_FAIL = 1002;
    public static final int     PLAY_SOUND_FAIL = 1003;
    
    /**
     * Publishing the instance in sme enables the static entry points. Both sound queues must exist
     * before run() indexes them with soundLstRing.
     */
    public FenvitraAudioThread(Context context, String _mediarootpath){
        sme = this;
        mContext = context;
        mediarootpath = _mediarootpath;
        
        mainhandler = CrazySpriteActivity.handler;
        mMusicList = new LinkedList<SoundPlayNode>();
        mSoundListArray = new ArrayList<LinkedList<SoundPlayNode>>();
        mSoundListArray.add(new LinkedList<SoundPlayNode>());
        mSoundListArray.add(new LinkedList<SoundPlayNode>());
        dhsound = new FenvitraSound(mContext);
        dhmusic = new FenvitraMusic(mContext);
        dhmusicmg = new FenvitraAudioManager(mContext);
        mPreloadSoundMap = new HashMap<String, Integer>();
        
        
    }

    /**
     * Posts the code and text to the main handler; with no handler the message is dropped and
     * nothing is logged.
     */
    public static void sendMsgToMain(int _msg, String info) {
        Message message = new Message();
        message.what = _msg;
        message.obj = info;
        if (null != mainhandler) {
            mainhandler.sendMessage(message);
            log(" send to main: " + message.obj);
        }
    }

    /**
     * Only queues the request; run() plays it on its next pass, about 33 ms later at most plus the
     * time the pass takes.
     */
    public static synchronized void playBackgroundMusic(String _filename, int _loop) {
        if (sme == null) return; 
        
        sme.mMusicList.add(new SoundPlayNode(_filename, _loop));
        log("##function playBackgroundMusic:" + _filename);
    }


    public static synchronized void playSound(String _filename, int _loop) {
        if (sme == null) return; 
        
        // Example: with soundLstRing 0 the request goes to queue 1, run() then flips the ring to 1
        // and drains it, and the next request lands in queue 0.
        soundWriteMutex = (soundLstRing + 1) % 2;
        sme.mSoundListArray.get(soundWriteMutex).add(new SoundPlayNode(_filename, _loop));
        soundWriteMutex = -1;
    }
    
    /**
     * Pauses rather than stops the current background music, and does so only when no request for
     * the same file name is still waiting in the music queue.
     */
    public static synchronized void stopBackgroundMusic(String _filename, int _loop) {
        if (sme == null) return; 
        
        log("##function stopBackgroundMusic:" + _filename);
        for(int i = 0; i < sme.mMusicList.size(); i ++)
        {
        	SoundPlayNode temp = sme.mMusicList.get(i);
        	if(temp != null && temp.filename != null && temp.filename.equals(_filename))
        	{
        		/* do nothing if _filename exists in list */
        		return;
        	}	
        }
        
        dhmusic.pauseBackgroundMusic();
        
    }

    public static void log(String msg) {
         Log.i(TAG, TAG+msg);
    }

    /**
     * The full path is mediarootpath plus the file name. The player is set to the target volume
     * before playing and to the last applied volume after, and run() later moves the applied
     * volume to the target.
     */
    private void _playMusic(String _filename, int _loop) {
        if (dhmusic == null) return; 
        
        log("##function playMusic:" + _filename);
        
        String temp = mediarootpath+_filename;
        dhmusic.setBackgroundVolume(musicvolume);
        
        if(_loop == 0)
        {
        	dhmusic.playBackgroundMusic(temp,false);
        }
        else
        {
        	dhmusic.playBackgroundMusic(temp,true);
        }
        
        dhmusic.setBackgroundVolume(sme.musicvolumeCur);
    }

    private void _playSound(String _filename, int _loop) {
        if (dhsound == null) return; 
        
        log("##function _playSound:" + _filename);
        
        String temp = mediarootpath+_filename;
        dhsound.setEffectsVolume(soundvolume);
        
        if(_loop == 0)
        {
        	dhsound.playEffect(temp,false);
        }
        else
        {
        	dhsound.playEffect(temp,true);
        }
        
        dhsound.setEffectsVolume(sme.soundvolumeCur);
    }
    
    /**
     * Out-of-range input is clamped: -0.2 becomes 0, 1.5 becomes 1, and 0.7 stays as it is.
     */
    public static synchronized void setMusicVolume(float _volume){
    	if (sme == null) return;
    	
    	if(_volume < 0)  
    	{
    		sme.musicvolume = 0;
    	}
    	else if(_volume > 1)
    	{
    		sme.musicvolume = 1;
    	}
    	else
    	{
    		sme.musicvolume = _volume;
    	}
    }
    
    public static synchronized void setSoundVolume(float _volume){
    	if (sme == null) return;

    	if(_volume < 0)  
    	{
    		sme.soundvolume = 0;
    	}
    	else if(_volume > 1)
    	{
    		sme.soundvolume = 1;
    	}
    	else
    	{
    		sme.soundvolume = _volume;
    	}
    }

    /**
     * Builds the same full path that _playSound plays from, so the name given here matches the one
     * used for playing.
     */
    public static synchronized void unloadSound(String _filename) {
        if (sme == null) return; 
        
        log("##function _playSound:" + _filename);
        
        String temp = sme.mediarootpath+_filename;
        dhsound.unloadEffect(temp);
    }

    public static void SetInterrupt(boolean _bInterrupt) {
        bInterrupt = _bInterrupt;
    }
    
    private boolean          bPreloadSoundSuccess = false;
    private HashMap<String, Integer> mPreloadSoundMap;
    private String                      mWaitingLoadSoundFile;
    
    /**
     * Clears the preload results, so the next _isPreloadSoundSuccess() call rescans the directory
     * and preloads everything again.
     */
    public void ResetPreloadData() {
        bPreloadSoundSuccess = false;
        if (mPreloadSoundMap != null) {
        	mPreloadSoundMap.clear();
        }
        else {
            mPreloadSoundMap = new HashMap<String, Integer>();
        }
        
        mWaitingLoadSoundFile = null;
    }
    
    /**
     * Called once per pass of run(). The first call with an empty map seeds click.wav and every
     * regular file in SkillSound with -1, meaning not loaded yet. Each later call puts one entry
     * still at -1 into mWaitingLoadSoundFile and returns false, and run() loads it. For example,
     * click.wav plus three skill sounds take four passes, and the fifth call returns true, which
     * then holds. A missing SkillSound directory ends preloading at once.
     */
    private boolean _isPreloadSoundSuccess() {
        if (bPreloadSoundSuccess) return true;
        
        mWaitingLoadSoundFile = null;
        if (mPreloadSoundMap != null) {
            if (mPreloadSoundMap.isEmpty()) {
                mPreloadSoundMap.put(mediarootpath + "/Music/click.wav", -1);
                
				// load all sound files in /SkillSound/ directory to Map
				// mPreloadSoundMap, to improve speed performance
				String detectPath = mediarootpath + "/SkillSound/";
				File detectFile = new File(detectPath);
				if (!detectFile.exists() || !detectFile.isDirectory()) {
					log(" preload sound: not file"+detectPath);
					bPreloadSoundSuccess = true;
					return true;
				}
				File[] files = detectFile.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							mPreloadSoundMap.put(files[i].getAbsolutePath(), -1);
							log(" preload sound: push:" + files[i].getAbsolutePath());
						}
					}
				}
            }
            
            for (Map.Entry<String, Integer> entry : mPreloadSoundMap.entrySet()) {
                if (entry.getValue() == -1) {                    
                    mWaitingLoadSoundFile = entry.getKey();
                    return false;
                }                
            }
        }
        
        log(" preload sound: success");
        bPreloadSoundSuccess = true;
        return true;
    }
    
    /**
     * Pauses music and all effects; queued requests stay in their queues and are still played by
     * run().
     */
    public void onPause()
    {
    	if(null != dhmusic)
    	{
    		dhmusic.pauseBackgroundMusic();
    	}
    	
    	if(null != dhsound)
    	{
    		dhsound.pauseAllEffects();
    	}
    }
    
    /**
     * Resumes only what the players record as paused; with mute set it returns without resuming
     * anything.
     */
    public void onResume()
    {
    	if(mute == true) return;
    	
    	if(null != dhmusic)
    	{
    		dhmusic.resumeBackgroundMusic();
    	}
    	
    	if(null != dhsound)
    	{
    		dhsound.resumeAllEffects();
    	}
    }
    
    /**
     * Passes run about 33 ms apart, since 1000/30 is 33 in integer math, plus the time each pass
     * takes.
     */
    @Override
    public void run() {

        // Thread.sleep clears the interrupt flag when it throws, so the catch sets it again and an
        // interrupt that arrives during the sleep ends this loop too.
        while (!currentThread().isInterrupted() && !bInterrupt) {
            if (sme != null && mSoundListArray != null) {
            
            if (!_isPreloadSoundSuccess() && (mWaitingLoadSoundFile != null)) {
                int ret = dhsound.preloadEffect(mWaitingLoadSoundFile);
                // -1 means "not loaded yet", so a failed preload is kept as -2 and the next pass
                // goes on to the other files.
                mPreloadSoundMap.put(mWaitingLoadSoundFile, ret == -1 ? -2 : ret); 
                if (ret == -1) {
                    log(" preload sound:" + mWaitingLoadSoundFile + "fail");
                }
                else {
                    log(" preload sound:" + mWaitingLoadSoundFile + " success");
                }
            }
            
            if (null != mMusicList && mMusicList.size() != 0) {
            	log("run music thread!!!");
                // The size is read before draining, so requests added during the loop wait for the
                // next pass; each removal takes the class lock because playBackgroundMusic appends
                // under it.
                int size = mMusicList.size();
                for (int i = 0; i < size; i++) {
                    SoundPlayNode temp;
                    synchronized (FenvitraAudioThread.class) {
                        temp = mMusicList.removeFirst();
                    }
                    if (temp != null) {
                        log("play music on run:" + temp.filename);
                        _playMusic(temp.filename, temp.value);
                    }
                }
            }
            
            // With no write in progress the ring flips to the queue last written. Otherwise it
            // reads the queue not being written: with soundWriteMutex 1 it reads queue 0. Under the
            // class lock no write is in progress, and playSound() writes the other queue after it.
            synchronized (FenvitraAudioThread.class) {
                if (soundWriteMutex == -1) {
                    soundLstRing = (soundLstRing+1) % 2; // not allow get for now
                }
                else {
                    soundLstRing = (soundWriteMutex+1) % 2; // not allow write for now
                }
            }
            
            // The queue is read outside the lock; after the flip above, playSound writes only to
            // the other queue.
            LinkedList<SoundPlayNode> listRead = mSoundListArray.get(soundLstRing);
            if (null != listRead && listRead.size() != 0) {
                int size = listRead.size();
                for (int i = 0; i < size; i++) {
                    SoundPlayNode temp = listRead.removeFirst();
                    if (temp != null) {
                        _playSound(temp.filename, temp.value);
                    }
                }
            }
            
            // Volume changes go to a player only when one exists; otherwise the difference remains
            // and is retried on the next pass.
            if (musicvolumeCur != musicvolume)
            {
            	if(null != dhmusic)
            	{
            		log(" set music volume : " + Float.toString(musicvolume));
            		musicvolumeCur = musicvolume;
            		dhmusic.setBackgroundVolume(musicvolumeCur);
            	}
            }
            
            if (soundvolumeCur != soundvolume)
            {
            	if(null != dhsound)
            	{
            		log(" set sound volume : " + Float.toString(soundvolume));
            		soundvolumeCur = soundvolume;
            		dhsound.setEffectsVolume(soundvolumeCur);
            	}
            }
            }

            try {
                sleep(1000/30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupt();
            }
        }
        // Reached when the thread is interrupted or SetInterrupt(true) was called.
        shutdown();
    }

    /**
     * Takes the class lock so no static entry point runs while the queues and players are cleared
     * and set to null. Clearing sme last makes every later static call return at once. The
     * players' end() releases their resources.
     */
    public void shutdown() {
        synchronized (FenvitraAudioThread.class) {
            if (mMusicList != null) {
                mMusicList.clear();
                mMusicList = null;
            }
            if (null != mSoundListArray) {
                mSoundListArray.get(0).clear();
                mSoundListArray.get(1).clear();
                mSoundListArray.clear();
                mSoundListArray = null;
            }
            if (null != dhsound) {
                dhsound.end();
                dhsound = null;
            }
            if (null != dhmusic) {
                dhmusic.end();
                dhmusic = null;
            }
            if (null != dhmusicmg) {
                dhmusicmg = null;
            }
            if (null != mPreloadSoundMap) {
                mPreloadSoundMap.clear();
                mPreloadSoundMap = null;
            }
        
            sme = null;
        }
    }
    
    /**
     * Sets the applied and target volumes to the same value, so run() sees no difference and
     * pushes nothing to the players. The value reaches a player only with the next _playMusic or
     * _playSound.
     */
    public static synchronized void InitMusicVolume(float _volumeCur){
    	if (sme == null) return;
    	
    	sme.musicvolumeCur = _volumeCur;
    	sme.soundvolumeCur = _volumeCur;
    	
    	sme.musicvolume = _volumeCur;
    	sme.soundvolume = _volumeCur;
    }
    
    /**
     * A value of 1 mutes; any other value unmutes.
     */
    public static synchronized void setMute(int value){
    	if (sme == null) return;
    	
    	if(value == 1)
    	{
    		sme.mute = true;
    	}
    	else
    	{
    		sme.mute = false;
    	}
    }
}

/*
 * Drives the game's audio thread through its static entry points once the game has started and its
 * second asset archive is unzipped, then watches the SoundPool and music player that thread owns.
 * Setup gives every shadowed media file a 60-second length so music can play. It also waits for
 * the unzip to finish before any test runs. Play, stop and volume requests are served on later
 * ticks of the thread, so tests poll with waitFor instead of asserting right after the call. The
 * private player fields are read by reflection.
 */
package com.fenvitra.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.fenvitra.manghuangji.GameTestBase;
import com.fenvitra.manghuangji.MangHuangJiApp;
import com.fenvitra.manghuangji.MangHuangJiAppDJ;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends GameTestBase {
	private ActivityController<MangHuangJiAppDJ> controller;
	private String media;

	@Before
	public void startWithUnzippedMedia() throws Exception {
		// Every data source reports a 60000 ms duration and a preparation delay of 0, so the
		// shadowed MediaPlayer can prepare the music files.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = startGame();
		MangHuangJiApp.unzipSecondAsserts();
		media = media().getAbsolutePath();
		// A null unzip thread handle is taken as the end of the unzip; the sound files under the
		// media folder are only there after that.
		waitFor("the unzipped sounds", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MangHuangJiApp.assertUnzipLoadingThr == null;
			}
		});
	}

	/**
	 * getDeclaredField does not search superclasses, so the named field has to be declared on the
	 * owner's own runtime class.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Shadow of the sound player's SoundPool, used to ask which paths were played and at what
	 * volume.
	 */
	private static ShadowSoundPool soundPool() throws Exception {
		return shadowOf((SoundPool) field(FenvitraAudioThread.dhsound, "mSoundPool"));
	}

	/**
	 * The keys are absolute paths under the media folder, even though the audio calls take paths
	 * relative to it.
	 */
	private static Map<String, Integer> loadedSounds() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Integer> loaded = (Map<String, Integer>) field(FenvitraAudioThread.dhsound, "mPathSoundIdMap");
		return loaded;
	}

	@Test
	public void unzippedSoundsArePreloadedOneATick() throws Exception {
		final HashSet<String> expected = new HashSet<String>();
		expected.add(media + "/Music/click.wav");
		expected.add(media + "/SkillSound/skill1.wav");
		expected.add(media + "/SkillSound/skill2.wav");
		waitFor("the preload", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return loadedSounds().keySet().equals(expected);
			}
		});
		// Unloading takes a path relative to the media folder and removes the absolute key at
		// once; the assertion that follows does not wait for a tick.
		FenvitraAudioThread.unloadSound("/SkillSound/skill1.wav");
		assertFalse(loadedSounds().containsKey(media + "/SkillSound/skill1.wav"));
	}

	@Test
	public void musicPlaysOnTheNextTickAndStopsUnlessStillQueued() throws Exception {
		FenvitraAudioThread.InitMusicVolume(0.8f);
		FenvitraAudioThread.playBackgroundMusic("/Music/bgm.wav", 1);
		// The same file still queued: stopping leaves it to play.
		FenvitraAudioThread.stopBackgroundMusic("/Music/bgm.wav", 1);
		waitFor("the music", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying();
			}
		});
		// The volume given to InitMusicVolume is applied to music started afterward.
		assertEquals(0.8f, FenvitraAudioThread.dhmusic.getBackgroundVolume(), 0.001f);
		// A volume above range is clamped: 1.5 ends up as 1.0 on the player.
		FenvitraAudioThread.setMusicVolume(1.5f);
		waitFor("the music volume", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FenvitraAudioThread.dhmusic.getBackgroundVolume() == 1f;
			}
		});
		// With nothing queued any more, this stop takes effect at once, since the assertion
		// follows without waiting.
		FenvitraAudioThread.stopBackgroundMusic("/Music/bgm.wav", 1);
		assertFalse(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());

		// Stopped, then rewound: playing again, and pause works.
		FenvitraAudioThread.dhmusic.stopBackgroundMusic();
		FenvitraAudioThread.dhmusic.rewindBackgroundMusic();
		assertTrue(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());
		FenvitraAudioThread.dhmusic.pauseBackgroundMusic();
		assertFalse(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());
	}

	@Test
	public void soundsPlayOnALaterTickAtTheSoundVolume() throws Exception {
		// A negative sound volume is clamped to 0, which shows up as the playback's left volume.
		FenvitraAudioThread.setSoundVolume(-0.5f);
		FenvitraAudioThread.playSound("/Music/click.wav", 0);
		final String click = media + "/Music/click.wav";
		waitFor("the sound", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return soundPool().wasPathPlayed(click);
			}
		});
		ShadowSoundPool.Playback playback = soundPool().getPathPlaybacks(click).get(0);
		assertEquals(0f, playback.leftVolume, 0.001f);
		// The second argument to playSound arrives as the SoundPool loop count, so 0 plays the
		// sound once.
		assertEquals(0, playback.loop);
	}

	@Test
	public void muteKeepsMusicPausedWhenTheActivityResumes() throws Exception {
		FenvitraAudioThread.playBackgroundMusic("/Music/bgm.wav", 1);
		waitFor("the music", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying();
			}
		});
		// While mute is set, pausing the activity pauses the music and resuming leaves it paused;
		// once mute is cleared, the next resume restarts it.
		FenvitraAudioThread.setMute(1);
		controller.pause();
		assertFalse(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());
		controller.resume();
		assertFalse(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());
		FenvitraAudioThread.setMute(0);
		controller.pause().resume();
		assertTrue(FenvitraAudioThread.dhmusic.isBackgroundMusicPlaying());
	}

	@Test
	public void volumeKeysStepTheMusicStreamWithinItsRange() {
		MangHuangJiAppDJ activity = controller.get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key moves the music stream by one step and stops at the ends of its range:
		// from max - 1 the first press gives max, the second stays at max, and 0 stays at 0.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}

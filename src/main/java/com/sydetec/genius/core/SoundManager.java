/*
 * Wraps one SoundPool on the music stream as a lazily created singleton. initSounds creates the
 * pool and index map, addSound loads a raw resource under a caller-chosen index, and the play
 * methods look that index up and scale volume to the current music setting. initSounds must run
 * first, because every other method uses fields it sets.
 */
package com.sydetec.genius.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundManager {
	 
	private static SoundManager instance = null;

	protected SoundManager() {

	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	private SoundPool mSoundPool;
	private SparseIntArray mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	
	public void initSounds(Context theContext, int number_of_sounds) { 
	    mContext = theContext;
	     mSoundPool = new SoundPool(number_of_sounds, AudioManager.STREAM_MUSIC, 0);
	     mSoundPoolMap = new SparseIntArray(number_of_sounds);
	     mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void addSound(int Index,int SoundID) {
	         mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public void playSound(int index) {
	    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Float division gives a 0–1 fraction, e.g. level 6 of 15 plays at 0.4 on both channels.
	    streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
	}
	
	public int playLoopedSound(int index, float volume) {
	    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // The caller's volume scales that fraction further, e.g. 6/15 × 0.5 = 0.2; loop -1 repeats
	    // until stopSound gets the returned stream ID.
	    streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume;
	    return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
	}
	
	public void stopSound(int soundId) {
		mSoundPool.stop(soundId);
	}
}

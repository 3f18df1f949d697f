/*
 * Loads a short beep from a raw resource into a MediaPlayer and plays it on request. It plays only
 * when the beep preference is on and the ringer is in normal mode. The constructor calls init,
 * which makes that decision and builds the player the first time it is needed. playBeep checks
 * both the flag and the player, so a failed load simply leaves the app silent.
 */
package com.seldevan.scancard.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seldevan.scancard.R;

import java.io.IOException;

/** 
 * Plays a beep sound upon capturing a card.
 */
public final class BeepPlayer
{
  private static final String TAG = "BeepPlayer";
  
  private final Activity activity;
  private MediaPlayer player;
  
  private boolean beepEnabled;
  
  /**
   * @param activity the activity
   */
  public BeepPlayer(Activity activity)
  {
    this.activity = activity;
    
    this.player = null;
    init();
  }
  
  private static MediaPlayer createPlayer(Context context)
  {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        // Rewinding at the end lets the next start replay the beep from the beginning.
        mp.seekTo(0);
      }
    });
    
    AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
    try
    {
      mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      file.close();
      mediaPlayer.setVolume(0.10f, 0.10f);
      mediaPlayer.prepare();
    }
    catch (IOException ioe)
    {
      Log.w(TAG, ioe);
      // A null player turns playBeep into a no-op instead of a later failure.
      mediaPlayer = null;
    }
    
    return mediaPlayer;
  }
  
  private static boolean isBeepEnabled(SharedPreferences prefs, Context context)
  {
    boolean shouldPlayBeep = prefs.getBoolean(
    				"preferences_play_beep", 
    				true);
    
    if (shouldPlayBeep)
    {
      // See if sound settings overrides this
      AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // Silent or vibrate ringer mode overrides the preference, which defaults to true when unset.
      if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
      {
        shouldPlayBeep = false;
      }
    }
    return shouldPlayBeep;
  }
  
  /**
   * Plays beep sound.
   */
  public void playBeep()
  {
    if (beepEnabled)
    {
      if (player != null)
        player.start();
    }
  }
  
  /**
   * Initializes audio settings.
   */
  public void init()
  {
    beepEnabled = isBeepEnabled(PreferenceManager.getDefaultSharedPreferences(activity), 
    							activity);
    if (beepEnabled)
    {
      // Calling init again re-reads the settings but reuses an existing player.
      if (player == null)
      {
        // Routes the hardware volume keys to the music stream the beep plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player = createPlayer(activity);
      }
    }
  }
  
}

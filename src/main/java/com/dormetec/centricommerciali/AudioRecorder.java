/*
 * Wraps one MediaRecorder and one MediaPlayer around a single file path. start records the
 * microphone into that file as AMR narrowband in a 3GP container, and play reads the file back.
 * stop ends whichever of the two is active and releases it, and delete removes the file. Only the
 * nulled fields tell stop what is running, so the object can be used again after stop.
 */
package com.dormetec.centricommerciali;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one 3GP file, plays it back, deletes it.
 */
public class AudioRecorder {

  private final String path;
  private MediaRecorder recorder;
  private MediaPlayer player;

  public AudioRecorder(String path) {
    this.path = path;
  }

  /**
   * Creates the file's folder when it is missing, then calls the recorder setters in the order
   * MediaRecorder requires: source, output format, encoder, output file, prepare, start.
   */
  public void start() throws IOException {
    File cartella = new File(path).getParentFile();
    if (!cartella.isDirectory() && !cartella.mkdirs())
      throw new IOException("Impossibile creare " + cartella);
    recorder = new MediaRecorder();
    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recorder.setOutputFile(path);
    recorder.prepare();
    recorder.start();
  }

  /**
   * Ends the recording or the playback, whichever runs.
   */
  public void stop() throws IOException {
    // Each branch releases and nulls its object, so a second call to stop does nothing.
    if (recorder != null) {
      recorder.stop();
      recorder.release();
      recorder = null;
    }
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  public void play(Context context) {
    player = new MediaPlayer();
    // On a missing or unreadable file the player is released and nulled, so a later stop finds
    // nothing to end.
    try {
      player.setDataSource(path);
      player.prepare();
      player.start();
    } catch (IOException e) {
      // nessuna registrazione da ascoltare
      player.release();
      player = null;
    }
  }

  public void delete() {
    // The boolean result of delete is ignored, so a missing file raises no error.
    new File(path).delete();
  }
}

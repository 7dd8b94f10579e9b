/*
 * Plays short sound effects through a SoundPool. initSoundPool must run first: it builds the pool
 * and posts a SoundLoader 100 ms later to fill soundIds. Until a slot is loaded it holds -1, and
 * playSound ignores it. releaseSoundPool stops the last stream and releases the pool on a separate
 * thread.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

public final class SoundPlayer {

    /* Sound Properties */
    private int maxStreams = 8;
    private int maxSounds = 8;

    /**
     * Sound IDs by index, where -1 means not loaded. The eight slots match the eight loads in
     * SoundLoader.
     */
    int[] soundIds = { -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Beep resources. SoundLoader loads only the first of them, into slot 7.
     */
    int[] soundResIds = { R.raw.beep1, R.raw.beep2, R.raw.beep3, R.raw.beep4 };

    int lastStreamId = 0;
    private AudioManager audioManager = null;
    SoundPool soundPool;
    Context context;
    private boolean loaded = false;

    private long lastPlayTime = System.currentTimeMillis(),
        lastReleaseTime = 0;
    private final int minDelay = 110, maxDelay = 2100;
    private final int shortDelay = 250;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public final void initSoundPool() {
        SoundPool pool;
        // On API 21 and later the pool uses audio attributes and up to maxStreams streams. Older
        // versions use the legacy constructor with 3 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            pool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attr).build();
        } else {
            pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
        this.soundPool = pool;
        // need time to load sounds
        if (this.soundPool != null) {
            // new Handler() binds to the calling thread's looper, so initSoundPool must be called
            // on a thread that has a looper, such as the main thread.
            new Handler().postDelayed(new SoundLoader(this), 100);
        }
    }

    public final void playSound(int soundIndex) {
        try {
            // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException, which is caught and
            // logged like any other play failure.
            if (soundPool != null && this.soundIds[soundIndex] >= 0) {
                this.lastStreamId = this.soundPool.play(this.soundIds[soundIndex], 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void releaseSoundPool() {
        new Thread(new SoundReleaser(this)).start();
    }

}

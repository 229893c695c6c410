/*
 * A singleton, made on first use, owns one SoundPool of two game streams and a map from raw
 * resource id to loaded sample id. On the first playDing for a resource, the sound is loaded and
 * the load listener plays it. Later calls play the stored sample straight away. The application
 * context is used for loading, so no activity is held.
 */
package game.chen.piece.util;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import game.chen.piece.MyApplication;

/**
 * Plays short sounds through the application context; a sound is loaded on its first play and
 * played once loaded.
 */
public class SoundUtil {

    /**
     * Created by getInstance on first use and kept for the life of the process.
     */
    private static SoundUtil soundUtil;
    private SoundPool soundPool;
    //资源id -> SoundPool 的声音id
    private SparseIntArray soundIds = new SparseIntArray();

    private SoundUtil() {
        soundPool = new SoundPool.Builder().setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the load succeeded. The listener plays every sample that finishes
                // loading, so the first call for a sound is still heard, only after the load.
                if (status == 0) {
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            }
        });
    }

    /**
     * synchronized so that two threads calling at once cannot build two pools.
     */
    public static synchronized SoundUtil getInstance() {
        if (soundUtil == null) {
            soundUtil = new SoundUtil();
        }
        return soundUtil;
    }

    public void playDing(int resId) {
        int soundId = soundIds.get(resId);
        // 0 is what SparseIntArray.get returns for a missing key, so this branch runs for a
        // resource that has not been loaded yet.
        if (soundId == 0) {
            // The sample id is stored at once, before loading completes, so a second call before
            // completion goes to play instead of loading again.
            soundIds.put(resId, soundPool.load(MyApplication.getContext(), resId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}

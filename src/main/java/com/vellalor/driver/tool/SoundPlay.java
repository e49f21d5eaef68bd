/*
 * Keeps one shared SoundPool of short sounds, each stored under a chosen name. put records the
 * pool id under that name and appends the name to soundName in insertion order. The pool loads
 * sounds asynchronously, and play succeeds only after the count of completed loads reaches the
 * number of sounds put. Sounds can be played by name or by insertion index, and destroy releases
 * the pool.
 */
package com.vellalor.driver.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundPlay {

    /**
     * 容器
     */
    private HashMap<String, Integer> data;
    /**
     * Sound容器
     */
    private SoundPool soundPool;
    /**
     * 加载完毕标识
     */
    private boolean isLoadOver = false;

    /**
     * Counts load-complete callbacks for the whole life of the instance; no method resets it.
     */
    private int loadedCount;

    private List<String> soundName;

    private Context context;

    private SoundPlay(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        data = new HashMap<String, Integer>();
        soundName = new ArrayList<String>();
        // Allows up to 5 sounds to play at once, on the ring stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_RING, 100);
    }

    /**
     * 加载音源
     *
     * @param name
     *            自定义音源的名字
     * @param resId
     *            音源文件的源ID，R.raw.*.
     */
    public void put(String name, Integer resId)
            throws IndexOutOfBoundsException, FileNotFoundException {
        // Cleared on each put, so play refuses until the newly added sound has loaded too.
        isLoadOver = false;

        data.put(name, soundPool.load(context, resId, 100));
        soundName.add(name);
        // Each put replaces the listener, but any one listener serves all pending loads because it
        // reads the shared count. After three puts, the third callback makes loadedCount 3 >= 3
        // and sets the flag.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Ready once every sound put so far has loaded.
                isLoadOver = ++loadedCount >= soundName.size();
            }
        });
    }

    private static SoundPlay sound;

    /**
     * Creates the single instance lazily from the first context passed; later calls ignore their
     * context.
     */
    public static SoundPlay getInstance(Context context) {
        if (sound == null) {
            sound = new SoundPlay(context);
        }
        return sound;
    }

    /**
     * 按照音源的名字进行播放。
     */
    public boolean play(String name) {
        boolean isPlaySucceed = false;
        try {
            if (isLoadOver) {
                // For an unknown name, data returns null and unboxing it throws before
                // isPlaySucceed is set, so the catch produces a false return. The arguments give
                // full volume on both channels, priority 0, no loop and normal rate.
                soundPool.play(data.get(name), 1, 1, 0, 0, 1);
                isPlaySucceed = true;
            } else {
                System.out.println("尚未加载完毕");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isPlaySucceed;

    }

    /**
     * 按照加载的先后顺序播放。
     */
    public boolean play(int id) throws IndexOutOfBoundsException,
            FileNotFoundException {
        boolean isPlaySucceed = false;
        if (isLoadOver) {
            // An id outside the range of soundName throws IndexOutOfBoundsException to the caller,
            // because nothing here catches it.
            soundPool.play(data.get(soundName.get(id)), 1, 1, 0, 0, 1);
            isPlaySucceed = true;
        } else {
            System.out.println("尚未加载完毕");
        }
        return isPlaySucceed;
    }

    public void pause() {
    }

    /**
     * The instance stays in the static field after release, so getInstance keeps returning this
     * released object.
     */
    public void destroy() {
        if (null != soundPool) {
            soundPool.release();
        }

        if (!data.isEmpty()) {
            data.clear();
        }

        if (!soundName.isEmpty()) {
            soundName.clear();
        }
    }

    /**
     * Returns true only when there were entries to remove.
     */
    public boolean cleanSoundMap() {
        boolean cleared = false;
        if (!data.isEmpty()) {
            data.clear();
            cleared = true;
        }
        return cleared;
    }

    public boolean cleanSoundName() {
        boolean cleared = false;
        if (!soundName.isEmpty()) {
            soundName.clear();
            cleared = true;
        }
        return cleared;
    }
}

/*
 * Plays one preloaded alert sound through a single-stream SoundPool on the ring stream, and runs a
 * short one-time vibration pattern.
 */
package com.landeno.customclient;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;

//铃声管理类
public class MyTipMediaPlay {
    private Context mContext;
    private SoundPool mSoundPool;
    private SoundInfo mDidiSound;
    public MyTipMediaPlay(Context c) { mContext = c;
        // Allows at most one sound at a time, on the ring volume stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_RING, 100);// 最大支持的声音数量为1个;
        mDidiSound = new SoundInfo();
        mDidiSound.setSoundId(loadSoundFile(mContext, R.raw.alert));
    }

    public class SoundInfo {
        /**
         * -1 marks a sound that was not loaded; playDidiSound plays only ids of 0 or more.
         */
        private int soundId = -1;
        private int resId = -1;

        public void setSoundId(int soundId) {
            this.soundId = soundId;
        }

        public int getSoundId() {
            return soundId;
        }
    }

    // 加载声音文件，失败时返回-1
    private int loadSoundFile(Context context, int fileId) {
        try {
            if (mSoundPool != null) {
                // load returns an id at once while decoding continues in the background, so a play
                // right after construction may be silent.
                return mSoundPool.load(context, fileId, 1);
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return -1;
    }

    public void playDidiSound() {
        boolean play = true;
        // Priority 1, loop 0 plays once, rate 1.0 plays at normal speed.
        if (play && mDidiSound != null && mDidiSound.getSoundId() >= 0)
            mSoundPool.play(mDidiSound.getSoundId(), 100.0f, 100.0f, 1, 0, 1.0f);
    }

    // 判断标记位，默认为true
    private boolean isPlay(String type) {
        // Reads a boolean preference named by type, true when it is absent.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(type, true);
    }

    public void playVibrate() {
        boolean play = true;
        if (play) {
            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 10 ms, vibrates 100 ms, pauses 20 ms, vibrates 200 ms; a repeat index of -1
            // plays the pattern once.
            long[] pattern = { 10, 100, 20, 200 };
            vib.vibrate(pattern, -1);
        }
    }

    @Deprecated
    public void playShakeSond() {
    }
}

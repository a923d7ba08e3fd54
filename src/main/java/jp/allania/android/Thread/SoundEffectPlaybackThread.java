/*
 * Plays a timed sequence of short sounds on its own thread. The constructor loads up to two sound
 * resources into a SoundPool. run() first blocks until every load has reported completion, then
 * checks the clock every 100 ms and plays each sequence entry once its time offset has passed. The
 * thread's own monitor is shared by the load listener, doStop() and doWait(), which call notify()
 * to wake run() from its load wait or its pause wait.
 */
package jp.allania.android.Thread;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import jp.allania.android.util.Log;

public class SoundEffectPlaybackThread extends Thread {
    String TAG = getClass().getName();

    private Context context;

    private SoundPool mSoundPool = null;
    private int[] resId = {0, 0};
    private int[] soundId = {0, 0};
    private int pendingLoads = 0; // 読み込み完了待ちのサウンド数

    private String[] sequenceArray;
    private int sequenceIndex; // シーケンス音源の再生用
    private boolean isPlaying; // シーケンス音源のキューが稼働中か

    private float volumeSE = 1.0f;

    boolean end = false;
    boolean stop = false; // シーケンス音源の再生停止/再開

    private MediaPlayer.OnCompletionListener onCompletionListener = null;

    public SoundEffectPlaybackThread(Context context, String[] sequenceArray, int[] resId)
    {
        Log.v(TAG, "SoundEffectPlaybackThread");

        // コンテキスト
        this.context = context;
        // シーケンス音源
        this.sequenceArray = sequenceArray;
        // リソース
        this.resId = resId;
        // 初期化
        init();
    }

    /**
     * 初期化.
     */
    public void init()
    {
        Log.v(TAG, "init");
        isPlaying = false; // プレイリストの稼働判断
        sequenceIndex = 0; // トラック番号

        // 同時に2つのストリームを再生.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        synchronized (this) {
            pendingLoads = 0;
        }
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundEffectPlaybackThread.this) {
                    // Only callbacks from the current pool count: init() replaces the pool, so a
                    // completion from an earlier pool must not lower the new counter.
                    if (soundPool == mSoundPool) {
                        pendingLoads--;
                        SoundEffectPlaybackThread.this.notify();
                    }
                }
            }
        });

        for (int i = 0 ; i < resId.length; i++) {
            if (resId[i] > 0) {
                synchronized (this) {
                    // The count is raised before load(), so a completion that arrives at once
                    // cannot push it below the number of loads still pending.
                    pendingLoads++;
                }
                soundId[i] = mSoundPool.load(context, resId[i], 1);
            }
        }

        // ボリューム変更（簡易版）
        volumeSE = 0.1f;
    }

    @Override
    public void run()
    {
        Log.v(TAG, "run");
        isPlaying = true;

        synchronized (this) {
            // Waits until pendingLoads reaches zero. doStop() also ends the wait by setting end,
            // and an interrupt abandons the wait and goes on to playback.
            while (pendingLoads > 0 && end == false) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        // 開始時間
        long startTime = System.currentTimeMillis();

        while (end == false && sequenceIndex < sequenceArray.length && isPlaying() == true) {
            // Each entry is comma-separated: field 0 is the offset in ms from the start and field
            // 2 indexes soundId, so an entry with 500 in field 0 and 1 in field 2 plays the second
            // sample once 500 ms have elapsed.
            String[] seq = sequenceArray[sequenceIndex].split(",");

            long seqTime = Long.parseLong(seq[0]);
            int seqId = Integer.parseInt(seq[2]); // サウンドのID

            // 経過時間を計算する
            long currentTime = System.currentTimeMillis() - startTime;

            // At most one entry plays per pass, so two entries with the same offset sound about
            // 100 ms apart, and the 100 ms sleep sets how finely timing can be kept.
            if (currentTime >= seqTime) {
                mSoundPool.play(soundId[seqId], volumeSE, volumeSE, 1, 0, 1.0f);
                sequenceIndex ++;
            }
            try {
                Thread.sleep(100);

                // While stop is set, waits here until doWait() clears it or doStop() notifies. The
                // clock keeps running during the pause, so entries that fell due then play one per
                // pass afterwards.
                synchronized (this) {
                    if (stop) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                // halt() interrupts after init() has already cleared isPlaying, so once the
                // interrupt is logged the loop condition ends playback.
                Log.e(TAG,"sleep", e);
            }
        }

        // Rebuilds the pool and reloads the samples, leaving sequenceIndex at 0 and isPlaying
        // false.
        init();
        Log.v(TAG,"run:exit");
    }

    /*
     * 停止処理
     */
    public void halt()
    {
        // init() runs first, so isPlaying is already false when the interrupt wakes run().
        Log.v(TAG, "halt");
        init();
        interrupt();
    }

    /**
     * シーケンス音源の再生判定
     */
    public synchronized boolean isPlaying()
    {
        return isPlaying;
    }

    /**
     * スレッド終了
     */
    public void doStop()
    {
        Log.v(TAG, "doStop");
        // end is set under the lock so that notify() wakes a run() that is waiting for loads or is
        // paused.
        synchronized (this) {
            end = true;
            notify();
        }

        for (int i = 0 ; i < resId.length; i++) {
            mSoundPool.pause(resId[i]);
            mSoundPool.stop(resId[i]);
        }

        // The listener is given null in place of a MediaPlayer, so it must not use its argument.
        if (onCompletionListener != null)
        {
            onCompletionListener.onCompletion(null);
        }
    }

    /**
     * スレッド待機
     */
    public synchronized void doWait()
    {
        Log.v(TAG, "doWait");
        // Each call toggles the pause. Only the call that resumes notifies the waiting thread.
        stop = (stop)?false:true;
        if (stop == false) {
            notify();
        }
    }

    public void setOnCompleteListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        this.onCompletionListener = onCompletionListener;
    }
}

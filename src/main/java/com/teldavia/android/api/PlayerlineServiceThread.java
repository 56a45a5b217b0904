package com.teldavia.android.api;

import android.content.Intent;
import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The API thread of the service. It takes the queued intents one at a time, in the order they
 * were put, and hands each to the processor. quit() ends the thread after the intent in progress;
 * intents still queued are dropped. Once the thread has ended, onServiceThreadEnd is posted to the
 * given handler.
 */
public class PlayerlineServiceThread extends Thread {

    /**
     * Does the work of one intent on this thread, and is told when the thread ends.
     */
    public interface IntentProcessor {
        void processIntent(Intent intent);

        void onServiceThreadEnd();
    }

    /**
     * Queued by quit() to wake a thread waiting for work.
     */
    private static final Intent QUIT_MARKER = new Intent();

    private final LinkedBlockingQueue<Intent> mQueue = new LinkedBlockingQueue<>();
    private final Handler mHandler;
    private final IntentProcessor mProcessor;
    private volatile boolean mQuit;

    public PlayerlineServiceThread(String name, Handler handler, IntentProcessor processor) {
        super(name);
        mHandler = handler;
        mProcessor = processor;
    }

    public void put(Intent intent) {
        mQueue.add(intent);
    }

    public void quit() {
        mQuit = true;
        mQueue.add(QUIT_MARKER);
    }

    @Override
    public void run() {
        while (!mQuit) {
            Intent intent;
            try {
                intent = mQueue.take();
            } catch (InterruptedException e) {
                break;
            }
            if (mQuit || intent == QUIT_MARKER) {
                break;
            }
            mProcessor.processIntent(intent);
        }
        mQueue.clear();
        Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                mProcessor.onServiceThreadEnd();
            }
        };
        if (mHandler != null) {
            mHandler.post(endRunnable);
        } else {
            endRunnable.run();
        }
    }
}

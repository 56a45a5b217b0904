package com.teldavia.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayDeque;

/**
 * Keeps up to a fixed number of finished request intents for reuse.
 */
public class IntentPool {
    private final int mMaxSize;
    private final ArrayDeque<Intent> mIntents = new ArrayDeque<>();

    public IntentPool(int maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * Returns a pooled intent with its extras cleared, or a new one, aimed at the given component.
     */
    public synchronized Intent get(Context context, Class<?> cls) {
        Intent intent = mIntents.pollFirst();
        if (intent == null) {
            return new Intent(context, cls);
        }
        intent.replaceExtras((Bundle) null);
        intent.setClass(context, cls);
        return intent;
    }

    /**
     * Returns an intent to the pool; intents beyond the pool size are dropped.
     */
    public synchronized void put(Intent intent) {
        if (intent != null && mIntents.size() < mMaxSize) {
            mIntents.addLast(intent);
        }
    }
}

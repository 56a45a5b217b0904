/*
 * Keeps a process-wide count of read news items in one instance created when the class loads.
 * Callers increment it with countReadNewsItem and read it with getNewsReadCount; the count is held
 * only in memory.
 */
package com.teldavia.android.utils;

public class NewsReadCounter {

    private int mNewsReadCount;
    private static NewsReadCounter sInstance;

    static {
        sInstance = new NewsReadCounter();
    }

    public static NewsReadCounter getInstance() {
        if(null != sInstance) {
            return sInstance;
        }
        else {
            return new NewsReadCounter();
        }
    }

    public void countReadNewsItem() {
        mNewsReadCount++;
    }

    public int getNewsReadCount(){
        return mNewsReadCount;
    }
}

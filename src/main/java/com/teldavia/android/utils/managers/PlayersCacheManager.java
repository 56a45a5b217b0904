/*
 * Caches player-list JSON as one file per sport in the app cache directory and reads it back.
 * cachePlayers overwrites the sport's file and returns a new stream over it. isPlayersCached
 * checks whether the file exists, getCachedPlayers opens it, and getCachedPlayersInJsonString
 * turns a stream into text. All of them locate the file through getPlayerListCache, so the sport
 * string must match between writing and reading, apart from letter case.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.util.Log;

import com.teldavia.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlayersCacheManager {
    /**
     * Used only to find the cache directory, and kept for the manager's whole lifetime.
     */
    private Context mContext;
    private final String TAG = PlayersCacheManager.class.getSimpleName();

    public PlayersCacheManager(Context context){
        mContext = context;
    }

    /**
     * Writes the JSON in the platform default charset, replacing any earlier file for that sport.
     * Returns null when the JSON is null or empty, or when writing fails; otherwise the caller
     * must close the returned stream.
     */
    public InputStream cachePlayers(String playersInJsonStr, String selectedSport){
        Log.d(TAG, "Start caching players");
        FileInputStream is = null;
        if(playersInJsonStr != null && !playersInJsonStr.isEmpty()){
            File cacheFile = getPlayerListCache(selectedSport);
            try {
                if(cacheFile != null){
                    final OutputStream output = new FileOutputStream(cacheFile);
                    output.write(playersInJsonStr.getBytes());
                    output.flush();
                    output.close();
                    is = new FileInputStream(cacheFile);
                } else {
                    Log.d(TAG, "Cache file is null. Not able to cache players");
                }
            } catch (IOException ex){
                Log.e(TAG, ex.getMessage(), ex);
            }
        } else {
            Log.d(TAG, "Players input stream is null. Not able to cache players");
        }
        return is;
    }

    /**
     * Checks only that the file exists, so an empty file still counts as cached.
     */
    public boolean isPlayersCached(String selectedSport){
        File cacheFile = getPlayerListCache(selectedSport);
        return cacheFile != null && cacheFile.exists();
    }

    /**
     * Returns null instead of throwing when no file exists for the sport.
     */
    public InputStream getCachedPlayers(String selectedSport){
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(getPlayerListCache(selectedSport));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "Cache file not found!");
        }
        return fileInputStream;
    }

    /**
     * Returns "" on any conversion error, so callers cannot tell a failure apart from an empty
     * file.
     */
    public String getCachedPlayersInJsonString(InputStream playersStream){
        String jsonToReturn = "";
        try {
            jsonToReturn = IOUtils.convertStreamToString(playersStream);
        } catch (Exception e) {
            Log.d(TAG, "Unnable to convert input stream to string");
            e.printStackTrace();
        }
        return jsonToReturn;
    }

    /**
     * The sport is lower-cased, so "NBA" and "nba" share player_list_nba.xml. The .xml suffix is
     * only part of the name; the content is the JSON given to cachePlayers. A null sportType
     * throws.
     */
    private File getPlayerListCache(String sportType) {
        File directory = mContext.getCacheDir();
        return new File(directory, String.format("player_list_%s.xml", sportType.toLowerCase()));
    }
}

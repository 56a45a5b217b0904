/*
 * Appends timestamped debug text to a log file in a fixed directory under external storage.
 * Writing happens only when the SHOW_LOGS preference holds the string "true". deleteLogFile
 * removes the same file, which is addressed by the same directory and file-name constants.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

public class LogFileWriter {

    private static final String LOG_TAG = LogFileWriter.class.getSimpleName();
    static final String LOG_DIRECTORY = "/playerline_logs";
    static final String LOG_FILE_NAME = "pl-logs.txt";


    /**
     * Each call appends two lines, the current date-time in the default locale format and then the
     * text. Nothing is written when logging is off, when the directory cannot be created or when
     * the SD card is reported unavailable.
     */
    public static void writeToLogFile(Context context, String text) {
        String showLogs = SharedPreference.getData(context, SharedPreference.SHOW_LOGS);
        if ("true".equals(showLogs))
        {
            File root = new File(Environment.getExternalStorageDirectory() + LOG_DIRECTORY);

            boolean success = true;
            if (!root.exists()) {
                // mkdir creates only the last path segment, so this succeeds only if the external
                // storage root itself exists.
                success = root.mkdir();
            }
            if (success) {
                File myFile = new File(root, LOG_FILE_NAME);

                if(IOUtils.isSdCardAvailable(context)) {
                    try {
                        if(!myFile.exists()) {
                            myFile.createNewFile();
                        }
                        String currentDate = DateFormat.getDateTimeInstance().format(new Date());

                        // Opening the stream with true appends to the file, so entries build up
                        // across calls until deleteLogFile is called.
                        FileOutputStream fOut = new FileOutputStream(myFile, true);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try {
                            myOutWriter.write(currentDate + "\n" + text + "\n");

                            // Closing the writer flushes its buffered text before the finally
                            // block closes the underlying stream.
                            myOutWriter.close();
                        } finally {
                            fOut.close();
                        }
                    } catch (Exception e) {
                        // Any I/O failure is reduced to a debug log line, so the caller never sees
                        // it.
                        Log.d(LOG_TAG, e.getMessage());
                    }
                }
            } else {
                Log.d(LOG_TAG, "Error in dir creating");
            }
        }
    }

    public static void deleteLogFile() {
        File root = new File(Environment.getExternalStorageDirectory() + LOG_DIRECTORY);
        File myFile = new File(root, LOG_FILE_NAME);
        // The boolean result is ignored, so a missing file is not reported.
        myFile.delete();
    }
}

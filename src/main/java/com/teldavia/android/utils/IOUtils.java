/*
 * Static helpers for reading streams and handling the log file. getPathToLogFile builds the
 * external storage path from LogFileWriter's directory and file name, and sendLogsToEmail attaches
 * that same file to a send intent shown through a chooser. isSdCardAvailable checks only whether
 * external storage is mounted.
 */
package com.teldavia.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stream and log file helpers.
 */
public class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();

    /**
     * Reads the whole stream as UTF-8 text, keeping its line breaks, and closes it.
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        // Decoding is fixed to UTF-8 whatever the device charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets a newline back. The result
                // therefore always ends with one, CRLF becomes LF, and an empty stream gives "".
                builder.append(line).append("\n");
            }
        } finally {
            // Closed in finally so the stream is released even when reading throws; closing the
            // reader also closes the given stream.
            reader.close();
        }
        return builder.toString();
    }

    /**
     * The file LogFileWriter writes to on external storage.
     */
    public static String getPathToLogFile() {
        // Storage root, then LOG_DIRECTORY appended as is, then a separator and LOG_FILE_NAME.
        return Environment.getExternalStorageDirectory() + LogFileWriter.LOG_DIRECTORY
                + File.separator + LogFileWriter.LOG_FILE_NAME;
    }

    public static boolean isSdCardAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Opens the mail chooser with the log file attached, addressed to support.
     */
    public static void sendLogsToEmail(FragmentActivity activity) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Log (Android)");
        // The read grant lets the receiving mail app open the attached uri.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getPathToLogFile())));
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send logs"));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the chooser, the failure is only logged and nothing is shown
            // to the user.
            Log.e(TAG, "No activity to send logs: " + e);
        }
    }
}

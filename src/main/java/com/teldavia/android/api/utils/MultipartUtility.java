/*
 * Builds one multipart/form-data POST in order: the constructor opens the connection and sets the
 * boundary header, addHeaderField sets further headers, and each addFormField or addFilePart
 * appends a part through a writer that is opened on first use. finish then writes the closing
 * boundary, reads the reply and disconnects. The writer and the raw output stream feed the same
 * body, so each part flushes the writer before raw bytes follow. After finish the instance is
 * spent.
 */
package com.teldavia.android.api.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends one multipart/form-data POST over HttpURLConnection. Header fields must be added before
 * the first form field or file part, since the first part opens the request body.
 */
public class MultipartUtility {
    /**
     * Multipart framing needs CRLF line ends, not a bare "\n".
     */
    private static final String LINE_FEED = "\r\n";

    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mHttpConn;
    private OutputStream mOutputStream;
    private PrintWriter mWriter;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        mCharset = charset;
        // The current millisecond count between "===" marks makes a boundary of the form
        // "===<millis>===", which separates the parts.
        mBoundary = "===" + System.currentTimeMillis() + "===";

        mHttpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        mHttpConn.setUseCaches(false);
        // Without doOutput, getOutputStream in getWriter would fail.
        mHttpConn.setDoOutput(true);
        mHttpConn.setDoInput(true);
        mHttpConn.setRequestMethod("POST");
        mHttpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    public void addHeaderField(String name, String value) {
        mHttpConn.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) throws IOException {
        PrintWriter writer = getWriter();
        writer.append("--").append(mBoundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
                .append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // Flushing here keeps the part's text ahead of anything later written straight to the raw
        // stream.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        PrintWriter writer = getWriter();
        writer.append("--").append(mBoundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // Guessed from the file-name extension; when no type is known the part is labelled
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: ")
                .append(contentType != null ? contentType : "application/octet-stream")
                .append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Required before the copy loop: the file bytes go to mOutputStream directly, so unflushed
        // part headers would land after them.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, bytesRead);
            }
            mOutputStream.flush();
        } finally {
            inputStream.close();
        }

        // Ends the file part so the next boundary starts on its own line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the body and reads the response. Returns the response body, or null when the server
     * does not answer 200 OK.
     */
    public StringBuilder finish() throws IOException {
        PrintWriter writer = getWriter();
        // The closing delimiter has "--" on both sides, marking the end of the body.
        writer.append("--").append(mBoundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream underneath, so no part can be added
        // after finish.
        writer.close();

        StringBuilder response = null;
        try {
            int status = mHttpConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                response = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(mHttpConn.getInputStream(), mCharset));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so a reply of "a\nb" comes back as "ab".
                    response.append(line);
                }
                reader.close();
            }
        } finally {
            mHttpConn.disconnect();
        }
        return response;
    }

    /**
     * Opening the output stream fixes the request headers, which is why header fields must come
     * first. The autoflush flag in PrintWriter does not apply to append, so the callers flush
     * explicitly.
     */
    private PrintWriter getWriter() throws IOException {
        if (mWriter == null) {
            mOutputStream = mHttpConn.getOutputStream();
            mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, mCharset), true);
        }
        return mWriter;
    }
}

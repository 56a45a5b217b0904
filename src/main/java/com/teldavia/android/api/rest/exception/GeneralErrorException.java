package com.teldavia.android.api.rest.exception;

/**
 * A failure the server explained itself (an alert or an error message). The message is the text
 * to show; the url and title go into the ServerAlertEvent built by RequestExceptionHandler.
 */
public class GeneralErrorException extends BaseRequestException {

    private String url;
    private String title;

    public GeneralErrorException(String url, String title, String message) {
        super(message);
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

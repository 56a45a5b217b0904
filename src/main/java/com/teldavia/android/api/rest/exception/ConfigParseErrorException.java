/*
 * Another message-only BaseRequestException subtype; catch clauses distinguish it by type alone.
 */
package com.teldavia.android.api.rest.exception;

public class ConfigParseErrorException extends BaseRequestException {

    public ConfigParseErrorException(String msg) {
        super(msg);
    }

}

/*
 * Carries an integer error code and a message; the two constants name codes, and toString shows
 * only the message.
 */
package com.telteria.client;

public class TelteriaError {

    public static final int DISCONNECTED = -4;
    public static final int WRITE_CANCELED = -25;

    private final int code;
    private final String message;

    public TelteriaError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TelteriaError: " + message;
    }
}

/*
 * An immutable code and message that BillingResult builds on; toString puts the message first,
 * e.g. code 7 gives "Unable to buy item (response 7)".
 */
package com.obvaren.gsa.helpers.errors;

/**
 * A response code with its message.
 */
public class ErrorInfo {

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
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
        return message + " (response " + code + ")";
    }
}

/*
 * Checked exception that carries an ErrorInfo holding a code and a message. Every constructor
 * chains into the one taking an ErrorInfo and a cause, which uses the info's message as the
 * exception message.
 */
package com.obvaren.gsa.helpers.errors;

public class AssistantException extends Exception {

    ErrorInfo info;

    public AssistantException(ErrorInfo info) {
        this(info, null);
    }

    public AssistantException(int code, String message) {
        this( new ErrorInfo(code, message) );
    }

    public AssistantException(ErrorInfo info, Exception exception) {
        // info must not be null here, because its message is read before the field is set.
        super(info.getMessage(), exception);
        this.info = info;
    }

    public AssistantException(int code, String message, Exception exception) {
        this( new ErrorInfo(code, message), exception );
    }

    public ErrorInfo getInfo() {
        return info;
    }

}

/*
 * Unchecked exception for mail failures, offering the four usual RuntimeException constructors.
 */
package com.calvalia.melody.mail.exception;

public class MailException extends RuntimeException {

    private static final long serialVersionUID = 2061617387640386416L;

    public MailException() {
        super();
    }

    public MailException(String message, Throwable cause) {
        super(message, cause);
    }

    public MailException(String message) {
        super(message);
    }

    public MailException(Throwable cause) {
        super(cause);
    }
}

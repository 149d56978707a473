/*
 * Signals a failure while sending mail. The message constructors put "send mail error, " before
 * the given text; the no-argument and cause-only constructors add no prefix.
 */
package com.calvalia.melody.mail.exception;

public class MailSendException extends MailException {

    private static final long serialVersionUID = 4735425732029974285L;

    public MailSendException() {
        super();
    }

    public MailSendException(String message, Throwable cause) {
        super("send mail error, " + message, cause);
    }

    public MailSendException(String message) {
        super("send mail error, " + message);
    }

    public MailSendException(Throwable cause) {
        super(cause);
    }
}

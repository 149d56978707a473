/*
 * Signals a failure while rendering mail. The message constructors put "render mail error, "
 * before the given text; the no-argument and cause-only constructors add no prefix.
 */
package com.calvalia.melody.mail.exception;

public class MailRenderException extends MailException {

    private static final long serialVersionUID = -3393220743503681700L;

    public MailRenderException() {
        super();
    }

    public MailRenderException(String message, Throwable cause) {
        super("render mail error, " + message, cause);
    }

    public MailRenderException(String message) {
        super("render mail error, " + message);
    }

    public MailRenderException(Throwable cause) {
        super(cause);
    }
}

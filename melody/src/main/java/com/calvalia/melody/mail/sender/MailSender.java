/*
 * Contract for sending one MailContext or an array of them, failing with MailException.
 */
package com.calvalia.melody.mail.sender;

import com.calvalia.melody.mail.context.MailContext;
import com.calvalia.melody.mail.exception.MailException;

public interface MailSender {


    void send(MailContext context) throws MailException;

    void send(MailContext[] contexts) throws MailException;

}

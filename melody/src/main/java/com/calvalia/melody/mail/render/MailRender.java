/*
 * Contract that takes a MailContext and returns the rendered MailContext.
 */
package com.calvalia.melody.mail.render;

import com.calvalia.melody.mail.context.MailContext;

public interface MailRender {

    MailContext render(MailContext context);
}

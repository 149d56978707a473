/*
 * Contract that looks up a MailTemplate by template name and locale.
 */
package com.calvalia.melody.mail.template;

import java.util.Locale;

public interface MailTemplateResolver {

    MailTemplate resolveTemplateName(String templateName, Locale locale) throws Exception;
}

/*
 * Contract that writes the output for a model map to a Writer.
 */
package com.calvalia.melody.mail.template;

import java.io.Writer;
import java.util.Map;

public interface MailTemplate {

    void render(Map<String, ?> model, Writer out) throws Exception;

}

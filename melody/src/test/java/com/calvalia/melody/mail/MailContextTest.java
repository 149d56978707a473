/*
 * Passes one MailContext through a resolver, renderer and sender that the test builds itself. It
 * checks that the same instance comes out of rendering and sending. It also checks that
 * MailRenderException and MailSendException messages get their fixed prefixes ahead of the cause's
 * text. The resolver only knows "welcome", the renderer writes the template output into the
 * context's text, and the sender records contexts and rejects one with no recipients.
 */
package com.calvalia.melody.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.calvalia.melody.mail.context.MailContext;
import com.calvalia.melody.mail.exception.MailException;
import com.calvalia.melody.mail.exception.MailRenderException;
import com.calvalia.melody.mail.exception.MailSendException;
import com.calvalia.melody.mail.render.MailRender;
import com.calvalia.melody.mail.sender.MailSender;
import com.calvalia.melody.mail.template.MailTemplateResolver;

class MailContextTest {

    @Test
    void contextCarriesAMailThroughTheCallersPartsAndErrorsArePrefixed() {
        MailTemplateResolver resolver = (name, locale) -> {
            if (!"welcome".equals(name)) {
                throw new IllegalArgumentException("no template " + name);
            }
            // Locale.US prints as "en_US", so the model user "ann" gives the text "en_US: hello
            // ann".
            return (model, out) -> out.write(locale + ": hello " + model.get("user"));
        };
        MailRender render = context -> {
            try {
                StringWriter out = new StringWriter();
                resolver.resolveTemplateName(context.getTemplateName(), context.getLocale()).render(context.getModel(), out);
                context.setText(out.toString());
                return context;
            } catch (Exception e) {
                // Any failure, including the resolver's IllegalArgumentException, becomes a
                // MailRenderException that keeps the original as its cause.
                throw new MailRenderException(e.getMessage(), e);
            }
        };
        List<MailContext> sent = new ArrayList<>();
        MailSender sender = new MailSender() {
            public void send(MailContext context) {
                if (context.getTo() == null) {
                    throw new MailSendException("no recipient");
                }
                sent.add(context);
            }

            // The array form sends each context in turn, so a context with no recipient stops the
            // loop at that element.
            public void send(MailContext[] contexts) {
                for (MailContext context : contexts) {
                    send(context);
                }
            }
        };

        MailContext mail = new MailContext();
        mail.setTemplateName("welcome");
        mail.setLocale(Locale.US);
        mail.setModel(Collections.<String, Object>singletonMap("user", "ann"));
        mail.setTo(new String[] { "ann@localhost" });
        // render returns the very context it was given, which is why the later assertSame holds.
        sender.send(new MailContext[] { render.render(mail) });
        assertSame(mail, sent.get(0));
        assertEquals("en_US: hello ann", mail.getText());

        mail.setTemplateName("missing");
        // assertThrows accepts subtypes, so the MailRenderException matches MailException. The
        // message shows the exception adding "render mail error, " before the resolver's text.
        MailException renderError = assertThrows(MailException.class, () -> render.render(mail));
        assertEquals("render mail error, no template missing", renderError.getMessage());
        // A new MailContext has no recipients, so getTo is null and the sender throws.
        MailException sendError = assertThrows(MailException.class, () -> sender.send(new MailContext()));
        assertEquals("send mail error, no recipient", sendError.getMessage());
    }
}

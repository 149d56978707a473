/*
 * A plain mutable bean with no logic: each getter returns exactly the reference its setter stored,
 * with no copying or checks. The model map and the recipient array are therefore shared with the
 * caller, and changes made after a set are seen here.
 */
package com.calvalia.melody.mail.context;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * One mail on its way through MailTemplateResolver, MailTemplate, MailRender and MailSender.
 */
public class MailContext implements Serializable {

    private static final long serialVersionUID = -5180146383419440245L;

    private String templateName;

    private Locale locale;

    /**
     * Serializing a context succeeds only if this map and every value in it are serializable too.
     */
    private Map<String, Object> model;

    private String text;

    private String from;

    /**
     * The caller's array is stored as given, not copied.
     */
    private String[] to;

    private String subject;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Map<String, Object> getModel() {
        return model;
    }

    public void setModel(Map<String, Object> model) {
        this.model = model;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

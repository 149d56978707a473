/*
 * Wraps an HTTP request so it reports a fixed URI, method, context path and encoding, and keeps
 * its own attribute map. The map starts as a copy of the wrapped request's attributes, minus the
 * include and forward dispatcher paths, and the caller's map is then laid over it. Writes and
 * removals touch only this map. Reads fall back to the wrapped request for names the map lacks.
 */
package com.calvalia.melody.web.contain.async;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.collections.iterators.IteratorEnumeration;

public class AsyncRequestWrapper extends HttpServletRequestWrapper {

    // include/forward dispatcher attributes that are not copied from the original request
    private static final Set<String> exclude = new HashSet<>();

    static {
        exclude.add(RequestDispatcher.INCLUDE_REQUEST_URI);
        exclude.add(RequestDispatcher.INCLUDE_CONTEXT_PATH);
        exclude.add(RequestDispatcher.INCLUDE_SERVLET_PATH);
        exclude.add(RequestDispatcher.INCLUDE_PATH_INFO);
        exclude.add(RequestDispatcher.INCLUDE_QUERY_STRING);

        exclude.add(RequestDispatcher.FORWARD_REQUEST_URI);
        exclude.add(RequestDispatcher.FORWARD_CONTEXT_PATH);
        exclude.add(RequestDispatcher.FORWARD_SERVLET_PATH);
        exclude.add(RequestDispatcher.FORWARD_PATH_INFO);
        exclude.add(RequestDispatcher.FORWARD_QUERY_STRING);
    }

    /**
     * Holds every attribute this wrapper reports; getAttributeNames lists only these keys.
     */
    private Map<String, Object> parameters;

    private String contextPath;

    private String method;

    private String requestURI;

    private String encoding;

    public AsyncRequestWrapper(HttpServletRequest request, Map<String, Object> parameters, String uri) {
        super(request);
        // Read once here, so later changes on the wrapped request never show through these
        // getters.
        this.contextPath = request.getContextPath();
        this.method = request.getMethod();
        this.requestURI = uri;
        this.encoding = request.getCharacterEncoding();

        this.parameters = new HashMap<>();

        Enumeration<String> en = request.getAttributeNames();
        while (en.hasMoreElements()) {
            String name = en.nextElement();
            if (!exclude.contains(name)) {
                copyAttribute(name);
            }
        }

        // Applied after the copy, so a caller entry with the same name as a copied attribute
        // replaces it.
        this.parameters.putAll(parameters);
    }

    private final void copyAttribute(String name) {
        // super.getAttribute reads the wrapped request, so the original value is stored, including
        // null.
        parameters.put(name, super.getAttribute(name));
    }

    @Override
    public void setAttribute(String name, Object o) {
        parameters.put(name, o);
    }

    @Override
    public Object getAttribute(String name) {
        // containsKey rather than a null check, so a name stored with a null value returns null
        // instead of the wrapped request's value.
        if (parameters.containsKey(name)) {
            return parameters.get(name);
        }
        return super.getAttribute(name);
    }

    @Override
    public void removeAttribute(String name) {
        // Only the local map changes; a copied name then resolves again through getAttribute's
        // fallback to the wrapped request.
        parameters.remove(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // Names excluded at construction are never listed, though getAttribute can still return
        // them from the wrapped request.
        return new IteratorEnumeration(parameters.keySet().iterator());
    }

    @Override
    public String getContextPath() {
        return this.contextPath;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public String getRequestURI() {
        return this.requestURI;
    }

    @Override
    public String getServletPath() {
        // Same URI as getRequestURI, unchanged.
        return this.requestURI;
    }

    @Override
    public String getCharacterEncoding() {
        return this.encoding;
    }

    @Override
    public String getPathInfo() {
        // Same URI as getRequestURI and getServletPath.
        return this.requestURI;
    }
}

/*
 * Wraps an HTTP request so each overridden call runs while holding this wrapper's own monitor. As
 * a result, threads that reach the wrapped request through this instance call into it one at a
 * time. Each override only forwards to the same method of the wrapped request and returns its
 * result unchanged. Calls made straight on the wrapped request, or through another wrapper, take
 * no lock here. Methods of HttpServletRequestWrapper not overridden in this class run without the
 * lock.
 */
package com.calvalia.melody.web.contain.async;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SyncedHttpServletRequest extends HttpServletRequestWrapper {
    public SyncedHttpServletRequest(HttpServletRequest request) {
        // Construction takes no lock; only the overridden methods below do.
        super(request);
    }

    @Override
    public synchronized void removeAttribute(String name) {
        // Shares the monitor with setAttribute, getAttribute and getAttributeNames, so through
        // this wrapper a removal never interleaves with a set or read of attributes.
        super.removeAttribute(name);
    }

    @Override
    public synchronized void setAttribute(String name, Object o) {
        super.setAttribute(name, o);
    }

    @Override
    public synchronized void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
        // Shares the monitor with getCharacterEncoding, getReader and the parameter getters, so
        // through this wrapper an encoding change never runs during any of them.
        super.setCharacterEncoding(enc);
    }

    @Override
    public synchronized boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
        // The lock is held for the whole authentication, which receives the response. Other
        // threads calling any method here wait until it returns.
        return super.authenticate(response);
    }

    @Override
    public synchronized String getAuthType() {
        return super.getAuthType();
    }

    @Override
    public synchronized String getContextPath() {
        return super.getContextPath();
    }

    @Override
    public synchronized Cookie[] getCookies() {
        // The array comes straight from the wrapped request; the lock covers only this call, not
        // later use of the array.
        return super.getCookies();
    }

    @Override
    public synchronized long getDateHeader(String name) {
        return super.getDateHeader(name);
    }

    @Override
    public synchronized String getHeader(String name) {
        return super.getHeader(name);
    }

    @Override
    public synchronized Enumeration<String> getHeaderNames() {
        // The Enumeration is walked after the lock is released, so iterating it is not guarded by
        // this wrapper.
        return super.getHeaderNames();
    }

    @Override
    public synchronized Enumeration<String> getHeaders(String name) {
        return super.getHeaders(name);
    }

    @Override
    public synchronized int getIntHeader(String name) {
        return super.getIntHeader(name);
    }

    @Override
    public synchronized String getMethod() {
        return super.getMethod();
    }

    @Override
    public synchronized String getPathInfo() {
        return super.getPathInfo();
    }

    @Override
    public synchronized String getPathTranslated() {
        return super.getPathTranslated();
    }

    @Override
    public synchronized String getQueryString() {
        return super.getQueryString();
    }

    @Override
    public synchronized String getRemoteUser() {
        return super.getRemoteUser();
    }

    @Override
    public synchronized String getRequestURI() {
        return super.getRequestURI();
    }

    @Override
    public synchronized StringBuffer getRequestURL() {
        // The returned StringBuffer is used after the lock is released, so changes to it are not
        // guarded here.
        return super.getRequestURL();
    }

    @Override
    public synchronized String getRequestedSessionId() {
        return super.getRequestedSessionId();
    }

    @Override
    public synchronized String getServletPath() {
        return super.getServletPath();
    }

    @Override
    public synchronized HttpSession getSession() {
        // Concurrent callers through this wrapper enter the wrapped getSession one at a time.
        return super.getSession();
    }

    @Override
    public synchronized HttpSession getSession(boolean create) {
        // Same monitor as getSession(), so the two overloads never run at the same time on this
        // wrapper.
        return super.getSession(create);
    }

    @Override
    public synchronized Principal getUserPrincipal() {
        return super.getUserPrincipal();
    }

    @Override
    public synchronized boolean isRequestedSessionIdFromCookie() {
        return super.isRequestedSessionIdFromCookie();
    }

    @Override
    public synchronized boolean isRequestedSessionIdFromURL() {
        return super.isRequestedSessionIdFromURL();
    }

    @Override
    public synchronized boolean isRequestedSessionIdFromUrl() {
        // Both the URL and Url spellings are forwarded, each under the lock.
        return super.isRequestedSessionIdFromUrl();
    }

    @Override
    public synchronized boolean isRequestedSessionIdValid() {
        return super.isRequestedSessionIdValid();
    }

    @Override
    public synchronized boolean isUserInRole(String role) {
        return super.isUserInRole(role);
    }

    @Override
    public synchronized Object getAttribute(String name) {
        return super.getAttribute(name);
    }

    @Override
    public synchronized Enumeration<String> getAttributeNames() {
        // As with getHeaderNames, only obtaining the Enumeration is locked, not walking it.
        return super.getAttributeNames();
    }

    @Override
    public synchronized String getCharacterEncoding() {
        return super.getCharacterEncoding();
    }

    @Override
    public synchronized int getContentLength() {
        return super.getContentLength();
    }

    @Override
    public synchronized String getContentType() {
        return super.getContentType();
    }

    @Override
    public synchronized ServletInputStream getInputStream() throws IOException {
        // Only obtaining the stream is locked; reads on the returned stream happen outside this
        // monitor.
        return super.getInputStream();
    }

    @Override
    public synchronized String getLocalAddr() {
        return super.getLocalAddr();
    }

    @Override
    public synchronized String getLocalName() {
        return super.getLocalName();
    }

    @Override
    public synchronized int getLocalPort() {
        return super.getLocalPort();
    }

    @Override
    public synchronized Locale getLocale() {
        return super.getLocale();
    }

    @Override
    public synchronized Enumeration<Locale> getLocales() {
        return super.getLocales();
    }

    @Override
    public synchronized String getParameter(String name) {
        return super.getParameter(name);
    }

    @Override
    public synchronized Map<String, String[]> getParameterMap() {
        // Shares the monitor with getParameter, getParameterNames and getParameterValues, so no
        // two of these run at once through this wrapper. The returned map is then used outside the
        // lock.
        return super.getParameterMap();
    }

    @Override
    public synchronized Enumeration<String> getParameterNames() {
        return super.getParameterNames();
    }

    @Override
    public synchronized String[] getParameterValues(String name) {
        return super.getParameterValues(name);
    }

    @Override
    public synchronized String getProtocol() {
        return super.getProtocol();
    }

    @Override
    public synchronized BufferedReader getReader() throws IOException {
        // Like getInputStream, only obtaining the reader is locked.
        return super.getReader();
    }

    @Override
    public synchronized String getRealPath(String path) {
        return super.getRealPath(path);
    }

    @Override
    public synchronized String getRemoteAddr() {
        return super.getRemoteAddr();
    }

    @Override
    public synchronized String getRemoteHost() {
        return super.getRemoteHost();
    }

    @Override
    public synchronized int getRemotePort() {
        return super.getRemotePort();
    }

    @Override
    public synchronized RequestDispatcher getRequestDispatcher(String path) {
        // The dispatcher is obtained under the lock, but a later forward or include with it is not
        // synchronized here.
        return super.getRequestDispatcher(path);
    }

    @Override
    public synchronized String getScheme() {
        return super.getScheme();
    }

    @Override
    public synchronized String getServerName() {
        return super.getServerName();
    }

    @Override
    public synchronized int getServerPort() {
        return super.getServerPort();
    }

    @Override
    public synchronized boolean isSecure() {
        // Like every override, holds the lock only for the forwarded call.
        return super.isSecure();
    }
}

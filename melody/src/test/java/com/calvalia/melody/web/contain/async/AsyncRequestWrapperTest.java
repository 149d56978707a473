/*
 * Checks that AsyncRequestWrapper fixes the method, context path and encoding when it is built. It
 * layers given and local attributes over ones copied from the wrapped request without writing back
 * to it, and it reports one fixed path for URI, servlet path and path info. A second test checks
 * that SyncedHttpServletRequest calls block while another thread holds the wrapper's monitor.
 */
package com.calvalia.melody.web.contain.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.RequestDispatcher;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class AsyncRequestWrapperTest {

    @Test
    void keepsASnapshotAndLocalAttributes() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/orig");
        request.setContextPath("/app");
        request.setCharacterEncoding("UTF-8");
        request.setAttribute("copied", "a");
        request.setAttribute("both", "original");
        // The forward URI attribute is set on the request but must not appear among the wrapper's
        // attribute names below.
        request.setAttribute(RequestDispatcher.FORWARD_REQUEST_URI, "/forwarded");

        // The given map's "both" value overrides the one copied from the request.
        AsyncRequestWrapper wrapper = new AsyncRequestWrapper(request, Collections.<String, Object>singletonMap("both", "given"), "/async");
        // These changes come after construction, and the asserts below show the wrapper still
        // reports the old values.
        request.setMethod("GET");
        request.setContextPath("/other");
        request.setCharacterEncoding("ISO-8859-1");
        wrapper.setAttribute("local", 1);

        assertEquals("given", wrapper.getAttribute("both"));
        assertEquals("a", wrapper.getAttribute("copied"));
        assertEquals(new HashSet<>(java.util.Arrays.asList("both", "copied", "local")), new HashSet<>(Collections.list(wrapper.getAttributeNames())));
        // Attributes set on the wrapper stay local and never reach the wrapped request.
        assertNull(request.getAttribute("local"));
        assertEquals("POST", wrapper.getMethod());
        assertEquals("/app", wrapper.getContextPath());
        assertEquals("UTF-8", wrapper.getCharacterEncoding());
        assertEquals("/async", wrapper.getRequestURI());
        assertEquals("/async", wrapper.getServletPath());
        assertEquals("/async", wrapper.getPathInfo());
    }

    @Test
    void syncedRequestCallWaitsForTheWrappersLock() throws Exception {
        SyncedHttpServletRequest wrapper = new SyncedHttpServletRequest(new MockHttpServletRequest());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Object> call;
            // While the test thread holds the wrapper's monitor, the submitted getAttribute cannot
            // proceed, so the 300 ms wait must time out.
            synchronized (wrapper) {
                call = executor.submit(() -> wrapper.getAttribute("x"));
                assertThrows(TimeoutException.class, () -> call.get(300, TimeUnit.MILLISECONDS));
            }
            // Once the block exits the call completes, and it returns null because "x" was never
            // set.
            assertNull(call.get(5, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker if an assertion fails while the call is still
            // blocked.
            executor.shutdownNow();
        }
    }
}

/*
 * Runs Request subclasses against a local JDK HttpServer to check how failures reach
 * RequestHandler.onFailure. An error status becomes a CommonException carrying the response body,
 * a server that no longer answers becomes a NetworkException, and a reply that VersionCheckApi
 * cannot parse also ends in a failure. The server is started before each test and stopped after
 * it, and url builds addresses on its port.
 */
package kr.alvalix.touch.omn.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import kr.alvalix.touch.omn.AppTestCase;
import kr.alvalix.touch.omn.http.api.VersionCheckApi;
import kr.alvalix.touch.omn.http.exception.CommonException;
import kr.alvalix.touch.omn.http.exception.NetworkException;

import static org.junit.Assert.*;

public class RequestTest extends AppTestCase {

    private HttpServer server;

    /** Answers /STATUS with that status and the body "status STATUS". */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String status = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("status " + status).getBytes(StandardCharsets.UTF_8);
            // The response is sent with a fixed length equal to the body bytes, so the client
            // reads the whole "status N" text.
            exchange.sendResponseHeaders(Integer.parseInt(status), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void errorStatusesReachOnFailureWithTheirBody() {
        // Each error status must arrive as a CommonException whose body is the server's text, e.g.
        // "status 401".
        for (String status : new String[]{"401", "400", "500"}) {
            Exception error = failureOf(new Get(url(status)));
            assertTrue(error instanceof CommonException);
            assertEquals("status " + status, ((CommonException) error).getResponseBody());
        }
    }

    @Test
    public void noResponseIsANetworkException() throws IOException {
        // The URL is built while the server runs; stopping it then leaves nothing to answer the
        // request.
        String closed = url("200");
        server.stop(0);
        assertTrue(failureOf(new Get(closed)) instanceof NetworkException);
    }

    @Test
    public void replyTheParserCannotReadIsAFailure() {
        VersionCheckApi api = new VersionCheckApi(RuntimeEnvironment.getApplication());
        // The 200 reply carries the plain text "status 200", which VersionCheckApi must fail to
        // parse.
        api.serviceUrl = url("200");
        assertNotNull(failureOf(api));
    }

    private String url(String status) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + status;
    }

    /**
     * Overrides only onFailure; the one-element array carries the error out of the callback, and
     * the test waits until it is set.
     */
    private static Exception failureOf(Request request) {
        final Exception[] failure = new Exception[1];
        request.request(new Request.RequestHandler() {
            @Override
            public void onFailure(Exception error) {
                failure[0] = error;
            }
        });
        waitFor(() -> failure[0] != null);
        return failure[0];
    }

    /**
     * A bare GET that returns the body unchanged and reports no error code, so only the transport
     * and status handling of Request is tested.
     */
    private static class Get extends Request {
        Get(String url) {
            super(RuntimeEnvironment.getApplication());
            serviceUrl = url;
            method = "GET";
        }

        @Override
        protected Object parseContent(Header[] headers, String body) {
            return body;
        }

        @Override
        protected Object parseErrorCode(Header[] headers, String body) {
            return null;
        }
    }
}

/*
 * Serves HTTP/1.1 with HttpCore. The constructor maps every request URI to the one handler and
 * builds a processor that adds Date, Server, content and connection headers to each response.
 * processClientRequest runs on the caller's thread and serves the requests of one accepted socket
 * one after another. It stops when the connection closes, the thread is interrupted, or an I/O or
 * protocol error is thrown, and the connection is always shut down at the end.
 */
package org.oblefen.webserver;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.net.Socket;

/**
 * HTTP/1.1 on one accepted connection: every path goes to the one request handler.
 */
public class WebServer {
    private final HttpService mHttpService;

    public WebServer(HttpRequestHandler handler) {
        UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
        // The "*" pattern matches any request path, so no other mapping is needed.
        mapper.register("*", handler);
        mHttpService = new HttpService(new ImmutableHttpProcessor(new ResponseDate(), new ResponseServer("EpubReader"),
                new ResponseContent(), new ResponseConnControl()), mapper);
    }

    /** Serves the requests of the connection until the client closes it. */
    public void processClientRequest(Socket socket) {
        // 8 * 1024 = 8192 bytes is the connection's I/O buffer size.
        DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8 * 1024);
        try {
            connection.bind(socket);
            // Thread.interrupted clears the flag as it reads it. A new BasicHttpContext per
            // request keeps attributes from one request out of the next.
            while (!Thread.interrupted() && connection.isOpen()) {
                mHttpService.handleRequest(connection, new BasicHttpContext());
            }
        } catch (IOException e) {
            // client gone
        } catch (HttpException e) {
            // malformed request: the connection is dropped
        } finally {
            try {
                // Shutdown runs in every outcome, so the client's socket is closed whether the
                // loop ended normally or by an exception.
                connection.shutdown();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

package org.oblefen.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the loopback port and hands each connection to the web server on its own thread.
 */
public class ServerSocketThread extends Thread {
    private final WebServer mWebServer;
    private final int mPort;
    private volatile ServerSocket mServerSocket;

    public ServerSocketThread(WebServer webServer, int port) {
        super("EpubWebServer");
        mWebServer = webServer;
        mPort = port;
        // As a daemon, this thread does not keep the JVM alive.
        setDaemon(true);
    }

    /** Opens the port and starts listening; false when the port can't be had. */
    public synchronized boolean startThread() {
        try {
            ServerSocket socket = new ServerSocket();
            try {
                // Address reuse is set before bind, so a port whose earlier socket is still in
                // TIME_WAIT can be bound again.
                socket.setReuseAddress(true);
                socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
            } catch (IOException e) {
                // The socket is closed before rethrowing so that a failed bind leaves no socket
                // open.
                socket.close();
                throw e;
            }
            mServerSocket = socket;
        } catch (IOException e) {
            return false;
        }
        start();
        return true;
    }

    public synchronized void stopThread() {
        // The interrupt alone does not wake a thread blocked in accept. Closing the socket makes
        // accept throw, which breaks the loop.
        interrupt();
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    @Override
    public void run() {
        while (!isInterrupted() && mServerSocket != null && !mServerSocket.isClosed()) {
            try {
                final Socket client = mServerSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        // The request is served on the worker thread, so a slow client does not
                        // hold up accepting the next connection.
                        mWebServer.processClientRequest(client);
                    }
                }, "EpubWebServerClient");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                break;
            }
        }
    }
}

/*
 * Lets tests pick where the app's HTTP traffic goes and wait on its background work. useStubServer
 * launches the data server in a child JVM and records its port in a system property, so the launch
 * happens once per JVM. answerEveryRequest lazily starts an in-process server that reads its reply
 * from two volatile fields on every request. Both methods end in proxyTo, which rewrites the
 * JVM-wide proxy properties, so the last call wins. waitUntil polls a condition while advancing
 * the Robolectric main looper, so callbacks posted by background threads get delivered.
 */
package com.zenvenix.mob.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in server (stubs/NewsServer.java), started once per test JVM,
 * by pointing the JVM's HTTP proxy settings at it; drives the main looper while the app's
 * background tasks run.
 */
public final class TestSupport {
    /**
     * Created by the first answerEveryRequest call and reused afterwards; later calls only replace
     * the reply fields.
     */
    private static HttpServer answering;
    /**
     * Volatile because the handler reads these on the HttpServer's threads while tests write them
     * from the test thread.
     */
    private static volatile int answerStatus;
    private static volatile String answerBody;

    private TestSupport() {
    }

    public static void useStubServer() throws Exception {
        // The property doubles as the once-per-JVM flag, so later test classes reuse the running
        // process and its port.
        if (System.getProperty("stub.server.port") == null) {
            int port;
            // Binding port 0 lets the OS choose a free port; the socket is closed so the child JVM
            // can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // Runs the server source file with the tests' own Java installation; the relative path
            // needs the project root as working directory.
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            Process server = new ProcessBuilder(java, "stubs/NewsServer.java", String.valueOf(port))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // the server prints one line once it listens
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // Kills the child server when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("stub.server.port", String.valueOf(port));
        }
        proxyTo(Integer.parseInt(System.getProperty("stub.server.port")));
    }

    /** Points the app at a local server that answers every request with this status and body. */
    public static void answerEveryRequest(int status, String body) throws IOException {
        answerStatus = status;
        answerBody = body;
        if (answering == null) {
            // Port 0 lets the OS choose; the actual port is read back from getAddress when setting
            // the proxy.
            answering = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            answering.createContext("/", exchange -> {
                byte[] bytes = answerBody.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer to send no body, while 0 would mean chunked
                // encoding; answerEveryRequest(204, "") therefore sends headers only.
                exchange.sendResponseHeaders(answerStatus, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            answering.start();
        }
        proxyTo(answering.getAddress().getPort());
    }

    /**
     * HttpURLConnection routes plain http requests through these properties; https requests use
     * separate properties that are not set here.
     */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // idleFor advances the paused main looper by 100 ms, running posts due in that window;
            // the sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

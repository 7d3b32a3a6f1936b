package com.galvafen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the SDK's backend and the data collector, which can't be had here.
 * One MockWebServer that the JVM's proxy setting (http.proxyHost/http.proxyPort) puts in front of
 * every plain-HTTP host the SDK names; each answer is computed from the request by the area handlers
 * (CoreApi, AccountApi, PayApi, CollectorApi). It keeps every request it received.
 * HTTPS hosts are reached through a second MockWebServer that the JVM's https.proxyHost/Port point
 * at: it answers each CONNECT, then speaks TLS with a certificate made here for those hosts, which
 * the JVM trusts (javax.net.ssl.trustStore), and serves the requests inside as the first one does.
 */
public class BackendStub {

    public interface Handler {
        MockResponse handle(RecordedRequest request, Map<String, String> form);
    }

    private static BackendStub instance;

    private final MockWebServer server = new MockWebServer();
    private final MockWebServer tunnel = new MockWebServer();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> form;
        public final String body;

        Received(String method, String path, Map<String, String> form, String body) {
            this.method = method;
            this.path = path;
            this.form = form;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + (form.isEmpty() ? body : form);
        }
    }

    /** Starts the stand-in once per JVM and points the JVM's HTTP proxy at it. */
    public static synchronized BackendStub start() {
        if (instance == null) {
            BackendStub stub = new BackendStub();
            try {
                Dispatcher dispatcher = stub.dispatcher();
                stub.server.setDispatcher(dispatcher);
                stub.server.start();
                stub.tunnel.useHttps(trustedCertificates().sslSocketFactory(), true);
                // HTTP/1.1 inside, so each request is served on its connection's thread
                stub.tunnel.setProtocolNegotiationEnabled(false);
                stub.tunnel.setDispatcher(tunnelDispatcher(dispatcher));
                stub.tunnel.start();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", stub.server.getHostName());
            System.setProperty("http.proxyPort", String.valueOf(stub.server.getPort()));
            System.setProperty("https.proxyHost", stub.tunnel.getHostName());
            System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getPort()));
            CoreApi.register(stub);
            AccountApi.register(stub);
            PayApi.register(stub);
            CollectorApi.register(stub);
            instance = stub;
        }
        return instance;
    }

    public MockWebServer server() {
        return server;
    }

    public void route(String url, Handler handler) {
        routes.put(path(url), handler);
    }

    /** The requests received on one URL (or path), oldest first. */
    public List<Received> receivedOn(String url) {
        String p = path(url);
        List<Received> out = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.equals(p)) {
                out.add(r);
            }
        }
        return out;
    }

    public static MockResponse ok(Object data) {
        JSONObject json = new JSONObject();
        json.put("status", 200);
        json.put("message", "success");
        json.put("data", data);
        return new MockResponse().setBody(json.toJSONString());
    }

    public static MockResponse fail(int status, String message) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("message", message);
        return new MockResponse().setBody(json.toJSONString());
    }

    private Dispatcher dispatcher() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String p = path(target(request));
                String body = request.getBody().readUtf8();
                Map<String, String> form = parseForm(request, body);
                received.add(new Received(request.getMethod(), p, form, body));
                Handler handler = routes.get(p);
                if (handler == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return handler.handle(request, form.isEmpty() && body.startsWith("{") ? jsonForm(body) : form);
            }
        };
    }

    /** Answers a CONNECT by turning the connection to TLS; the requests inside go to plain. */
    private static Dispatcher tunnelDispatcher(final Dispatcher plain) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return "CONNECT".equals(request.getMethod()) ? new MockResponse() : plain.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // read by MockWebServer before each CONNECT: after answering it, go on in TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
    }

    /**
     * Makes a certificate for the HTTPS host the SDK names and has the JVM trust it: the trust store
     * it writes is the one every TLS client built from now on reads.
     */
    private static HandshakeCertificates trustedCertificates() throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("analytics.gamestudio.example")
                .build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("backend-stub", certificate.certificate());
        File file = File.createTempFile("backend-stub", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "backend-stub".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend-stub");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    }

    private static Map<String, String> jsonForm(String body) {
        Map<String, String> out = new HashMap<>();
        JSONObject json = JSON.parseObject(body);
        for (String key : json.keySet()) {
            out.put(key, json.getString(key));
        }
        return out;
    }

    private static Map<String, String> parseForm(RecordedRequest request, String body) {
        Map<String, String> out = new HashMap<>();
        String target = target(request);
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String type = request.getHeader("Content-Type");
        String all = query + (type != null && type.contains("form-urlencoded") ? "&" + body : "");
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                    // keep what parsed
                }
            }
        }
        return out;
    }

    /** The request line's target: proxied requests carry the whole URL there, while getPath() gives "/". */
    private static String target(RecordedRequest request) {
        return request.getRequestLine().split(" ")[1];
    }

    /** "http://host:port/a/b?x" and "/a/b" both give "/a/b". */
    static String path(String url) {
        String p = url.replaceFirst("^[a-z]+://[^/]+", "");
        int q = p.indexOf('?');
        return q >= 0 ? p.substring(0, q) : p;
    }
}

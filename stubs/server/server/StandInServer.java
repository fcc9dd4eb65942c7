/*
 * Stand-in for the app's backend server and its MQTT broker (test scope, not the real services).
 * HTTP on 127.0.0.1:${ailv.server.port} (default 18080), answering Backend's endpoints and pages;
 * MQTT (a Moquette broker) on 127.0.0.1:${ailv.mqtt.port} (default 61613), user "admin" with the
 * password ${ailv.mqtt.password} (default the one MQTTHelper sends). start() is called by the tests
 * and by the app's start command; main() runs it alone.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class StandInServer {
    /** Shared by every class loader of the JVM (Robolectric loads this class once per sandbox). */
    private static final String RUNNING = "ailv.server.running";
    private static Backend backend;

    private StandInServer() {
    }

    public static int httpPort() {
        return Integer.getInteger("ailv.server.port", 18080);
    }

    public static int mqttPort() {
        return Integer.getInteger("ailv.mqtt.port", 61613);
    }

    /** The app's API base URL setting. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The app's MQTT URI setting. */
    public static String mqttUri() {
        return "tcp://127.0.0.1:" + mqttPort();
    }

    /** Starts the broker and the HTTP server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (backend != null || System.getProperty(RUNNING) != null) {
            return;
        }
        final String password = System.getProperty("ailv.mqtt.password", "YOUR_MQTT_PASSWORD");
        Properties config = new Properties();
        config.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        config.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(mqttPort()));
        config.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        config.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        config.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        final Server broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.emptyList(), null,
                (clientId, user, pass) -> "admin".equals(user) && pass != null && password.equals(new String(pass, StandardCharsets.UTF_8)),
                null);

        backend = new Backend(baseUrl(), (topic, json) -> broker.internalPublish(MqttMessageBuilders.publish().topicName(topic)
                .retained(false).qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "ailv-server"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort()), 0);
        http.createContext("/", StandInServer::handle);
        http.start();

        ScheduledExecutorService positions = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "ailv-server-positions");
            thread.setDaemon(true);
            return thread;
        });
        positions.scheduleWithFixedDelay(() -> {
            synchronized (backend) {
                backend.publishRentedCars();
            }
        }, 5, 5, TimeUnit.SECONDS);
        System.setProperty(RUNNING, baseUrl());
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in at " + baseUrl() + ", MQTT broker at " + mqttUri());
        Thread.currentThread().join();
    }

    /** POSTs a form to the running server (the test hooks, notify/pay, notify/zmxy) and answers its body. */
    public static String post(String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Backend.Reply reply;
            synchronized (backend) {
                reply = backend.handle(exchange.getRequestURI().getPath().substring(1), params);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            into.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A picture for an img/ path (adverts, return points): a plain block coloured from the name. */
    static byte[] png(String path) {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() & 0x7f7f7f | 0x404040));
        graphics.fillRect(0, 0, 320, 160);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A file the upload stand-in stored under ${qiniu.upload.dir} by its key, or null. */
    static byte[] upload(String key) {
        File dir = new File(System.getProperty("qiniu.upload.dir", new File(System.getProperty("java.io.tmpdir"), "qiniu-upload").getPath()));
        File file = new File(dir, key);
        try {
            return file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}

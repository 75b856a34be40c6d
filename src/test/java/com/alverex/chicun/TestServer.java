package com.alverex.chicun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Starts stubs/server once on 127.0.0.1 and points every host that the app calls at it; waits for
 * the app's requests by running the main looper.
 */
public final class TestServer {

    public static synchronized String start() throws Exception {
        // Each Robolectric sandbox loads this class anew: the setting is what they share.
        String base = System.getProperty("host.api.photo-tools.example");
        if (base != null) {
            return base;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        base = "http://127.0.0.1:" + port;
        for (String host : new String[]{"api.photo-tools.example", "api.example", "nwdn.bigwinepot.com", "api.weixin.qq.com"}) {
            System.setProperty("host." + host, base);
        }
        return base;
    }

    /** Posts form fields to an API action such as "c=Pay&a=notify"; returns the answer. */
    public static String post(String action, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "/app.php?" + action).openConnection();
        connection.setDoOutput(true);
        try (OutputStream body = connection.getOutputStream()) {
            body.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A PNG picture of that size, in two colours, in a new temporary file. */
    public static File picture(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLUE);
        graphics.fillOval(width / 4, height / 4, width / 2, height / 2);
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Clicks the view and runs the main looper, which lets ButterKnife take the next click. */
    public static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock 100 ms on each round, until the condition holds; at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}

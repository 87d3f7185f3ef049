// Stand-in for the vision server, which is the maker's and cannot be had: a Java-WebSocket server
// on loopback. VERSION gets a device reply; FUNC <id> gets funcHeader ("SUCCESS" unless a caller
// refuses) and that id; IMAGE (a base64 JPEG) gets the current function id and at most one object:
// the bounding box of the pixels that differ clearly from the top-left pixel, typed by the palette
// colour nearest to their mean, with the share of such pixels in the box as confidence. While
// running it announces its address every second as a UDP datagram to the system property
// announce.target (default 127.0.0.1:7995).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public class VisionServer extends WebSocketServer {
    private static final String[] NAMES = {"Red", "Yellow", "Green", "Blue", "Purple", "Black"};
    private static final int[][] PALETTE = {
            {230, 40, 40}, {240, 220, 40}, {40, 170, 60}, {40, 80, 220}, {140, 50, 170}, {20, 20, 20}};
    // Sum of the three channel differences above which a pixel counts as not background.
    private static final int THRESHOLD = 120;

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean running;
    /** The last IMAGE reply, as sent. */
    public volatile String lastDetection;
    /** The header of each FUNC reply; a test sets another to have the function refused. */
    public volatile String funcHeader = "SUCCESS";

    private VisionServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts on a free loopback port and returns once it listens. */
    public static VisionServer launch() throws InterruptedException {
        VisionServer server = new VisionServer();
        server.start();
        server.started.await();
        return server;
    }

    public String address() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        running = true;
        String[] target = System.getProperty("announce.target", "127.0.0.1:7995").split(":");
        Thread announcer = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] data = address().getBytes(StandardCharsets.UTF_8);
                InetSocketAddress to = new InetSocketAddress(target[0], Integer.parseInt(target[1]));
                while (running) {
                    socket.send(new DatagramPacket(data, data.length, to));
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }, "server announcer");
        announcer.setDaemon(true);
        announcer.start();
        started.countDown();
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        running = false;
        super.stop(timeout, closeMessage);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(1);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (request.get("header").getAsString()) {
            case "VERSION":
                reply.addProperty("header", "VERSION");
                reply.addProperty("firmware", "stand-in 1.0");
                reply.addProperty("product", "vision server stand-in");
                break;
            case "FUNC":
                conn.setAttachment(request.get("id").getAsInt());
                reply.addProperty("header", funcHeader);
                reply.addProperty("id", request.get("id").getAsInt());
                break;
            case "IMAGE":
                reply.addProperty("header", "IMAGE");
                reply.addProperty("id", conn.<Integer>getAttachment());
                reply.add("objects", detect(request.get("img").getAsString()));
                lastDetection = reply.toString();
                break;
            default:
                return;
        }
        if (conn.isOpen()) {
            conn.send(reply.toString());
        }
    }

    private static JsonArray detect(String base64) {
        JsonArray objects = new JsonArray();
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (IOException e) {
            return objects;
        }
        int background = image.getRGB(0, 0);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1, count = 0;
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getRGB(x, y);
                int difference = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    difference += Math.abs((pixel >> shift & 0xFF) - (background >> shift & 0xFF));
                }
                if (difference > THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                    count++;
                    sum[0] += pixel >> 16 & 0xFF;
                    sum[1] += pixel >> 8 & 0xFF;
                    sum[2] += pixel & 0xFF;
                }
            }
        }
        if (count == 0) {
            return objects;
        }
        int nearest = 0;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < PALETTE.length; i++) {
            long distance = 0;
            for (int c = 0; c < 3; c++) {
                long d = sum[c] / count - PALETTE[i][c];
                distance += d * d;
            }
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        int width = right - left + 1, height = bottom - top + 1;
        JsonObject object = new JsonObject();
        object.addProperty("type", nearest + 1);
        object.addProperty("x", left);
        object.addProperty("y", top);
        object.addProperty("w", width);
        object.addProperty("h", height);
        object.addProperty("confidence", (double) count / (width * height));
        object.addProperty("label", NAMES[nearest]);
        objects.add(object);
        return objects;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}

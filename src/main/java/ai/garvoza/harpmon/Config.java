/*
 * Holds fixed settings: a default WebSocket server URL, a broadcast port and two boolean switches.
 */
package ai.garvoza.harpmon;

public final class Config {
    public static final String DEFAULT_SERVER_URL = "ws://server.example/edu/:80";
    public static final int BROADCAST_PORT = 7995;
    public static final boolean DEBUG = false;
    public static final boolean USE_DEFAULT_URL = false;
}

package app.realtime.socket.client.core;

import io.socket.client.Socket;

/**
 * A live socket connection as the home screen holds it: it can tell whether it is up and close it.
 */
public class SocketClient {
    private final Socket socket;

    public SocketClient(Socket socket) {
        this.socket = socket;
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public void disconnect() {
        socket.disconnect();
    }
}

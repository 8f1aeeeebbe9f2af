package com.torsanex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * A live connection to a game server room. Both directions carry messages in MessageSerializer's
 * binary form.
 *
 * Join handshake: the client's first message is Message("join", joinKey, key1, value1, key2,
 * value2, ...) with the join data as string pairs; the server answers Message("joinresult", true),
 * or Message("joinresult", false, reason) and closes. Every later message goes to the room.
 */
public class Connection {
    /**
     * Hears each message from the room, and once that the connection has ended; both are called on
     * the connection's reading thread.
     */
    public interface Listener {
        void onMessage(Message message);
        void onDisconnect();
    }

    private final Socket socket;
    private final OutputStream out;
    private final MessageSerializer.PartialMessage partial;
    private Thread reader;

    /**
     * Takes over the handshake's partial, which may already hold messages that arrived with the
     * join result.
     */
    private Connection(Socket socket, MessageSerializer.PartialMessage partial) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.partial = partial;
    }

    /**
     * Opens the socket, joins and waits for the join result.
     */
    static Connection connect(ServerEndpoint endpoint, String joinKey, Map<String, String> joinData) throws TorsaNexError {
        Socket socket = new Socket();
        try {
            // 10 s to connect, then 10 s for each read until the join result arrives.
            socket.connect(new InetSocketAddress(endpoint.address, endpoint.port), 10000);
            socket.setSoTimeout(10000);
            Message join = Message.create("join", joinKey);
            if (joinData != null) {
                for (Map.Entry<String, String> entry : joinData.entrySet()) {
                    // Each pair is appended key first, then value, giving the join message's flat
                    // layout.
                    join.add(entry.getKey(), entry.getValue());
                }
            }
            socket.getOutputStream().write(MessageSerializer.serializeToBytes(join));

            MessageSerializer.PartialMessage partial = new MessageSerializer.PartialMessage();
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            // A single read may hold part of a message or several; loop until at least one whole
            // message is parsed.
            while (partial.output.isEmpty()) {
                int n = in.read(buffer);
                if (n < 0) {
                    throw new IOException("closed before the join result");
                }
                MessageSerializer.deserializeFromBytes(buffer, 0, n, partial);
            }
            // Only the first message is the join result; any after it stay queued in partial for
            // the listener.
            Message result = partial.output.remove(0);
            // A first message that isn't a joinresult counts as a refusal too.
            if (!result.getType().equals("joinresult") || !result.getBoolean(0)) {
                socket.close();
                // The reason is the second item if the server sent one, else the message type.
                throw new TorsaNexError(ErrorCode.AccessDenied, "Join refused by " + endpoint + ": " + (result.size() > 1 ? result.getString(1) : result.getType()));
            }
            // Reads block without a limit from here on, since the room may stay silent for long.
            socket.setSoTimeout(0);
            return new Connection(socket, partial);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw new TorsaNexError(ErrorCode.NetworkIssue, "Unable to connect to " + endpoint + ": " + e);
        }
    }

    /**
     * Starts reading on a thread of its own; messages wait in the socket until a listener is set,
     * so none is missed.
     */
    public synchronized void setListener(final Listener listener) {
        // A second call is ignored, so the first listener keeps the connection.
        if (reader != null) {
            return;
        }
        reader = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = socket.getInputStream();
                    while (true) {
                        // Drains queued messages, including those left from the handshake, before
                        // reading more.
                        while (!partial.output.isEmpty()) {
                            listener.onMessage(partial.output.remove(0));
                        }
                        int n = in.read(buffer);
                        if (n < 0) {
                            break;
                        }
                        MessageSerializer.deserializeFromBytes(buffer, 0, n, partial);
                    }
                } catch (IOException e) {
                    // A closed socket ends the connection like the end of the stream does.
                } finally {
                    // Closes first, so onDisconnect runs with the socket already closed, once per
                    // reader thread.
                    disconnect();
                    listener.onDisconnect();
                }
            }
        });
        reader.start();
    }

    /**
     * A failed write closes the connection, which the listener then hears.
     */
    public synchronized void send(Message message) {
        try {
            out.write(MessageSerializer.serializeToBytes(message));
            out.flush();
        } catch (IOException e) {
            disconnect();
        }
    }

    /**
     * Not synchronized, so any thread can close while a send or read is blocked; closing an
     * already closed socket just returns.
     */
    public void disconnect() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}

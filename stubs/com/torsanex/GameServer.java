// Stand-in for a TorsaNex game server: a TCP server on 127.0.0.1 (a free port) that lets in a
// connection joining with a key the API stand-in issued, and relays every message it then
// receives to all connections of that room, the sender included.
package com.torsanex;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private final TorsaNexServer api;
    /**
     * The joined connections of each room.
     */
    private final Map<TorsaNexChannelGenerated.RoomInfo, List<Socket>> rooms = new HashMap<TorsaNexChannelGenerated.RoomInfo, List<Socket>>();
    private ServerSocket server;

    /**
     * @param api the API stand-in whose join keys this server accepts
     */
    public GameServer(TorsaNexServer api) {
        this.api = api;
    }

    /**
     * Starts on a free port and returns its endpoint.
     */
    public ServerEndpoint start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }).start();
        return new ServerEndpoint("127.0.0.1", server.getLocalPort());
    }

    /**
     * Closes the server and every joined connection.
     */
    public synchronized void stop() throws IOException {
        server.close();
        for (List<Socket> sockets : rooms.values()) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }

    /**
     * The first message must be a join with an issued key (see Connection); each key serves once.
     */
    private void serve(Socket socket) {
        TorsaNexChannelGenerated.RoomInfo room = null;
        MessageSerializer.PartialMessage partial = new MessageSerializer.PartialMessage();
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                MessageSerializer.deserializeFromBytes(buffer, 0, n, partial);
                while (!partial.output.isEmpty()) {
                    Message message = partial.output.remove(0);
                    if (room != null) {
                        synchronized (this) {
                            send(rooms.get(room), message);
                        }
                        continue;
                    }
                    if (message.getType().equals("join") && message.size() > 0) {
                        room = api.joinKeys.remove(message.getString(0));
                    }
                    List<Socket> one = new ArrayList<Socket>();
                    one.add(socket);
                    if (room == null) {
                        send(one, Message.create("joinresult", false, "Unknown join key"));
                        return;
                    }
                    synchronized (api) {
                        room.OnlineUsers++;
                    }
                    synchronized (this) {
                        send(one, Message.create("joinresult", true));
                        if (!rooms.containsKey(room)) {
                            rooms.put(room, new ArrayList<Socket>());
                        }
                        rooms.get(room).add(socket);
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (room != null) {
                synchronized (this) {
                    rooms.get(room).remove(socket);
                }
                synchronized (api) {
                    room.OnlineUsers--;
                }
            }
        }
    }

    /**
     * A connection that can't be written to is left to its own reading thread to end.
     */
    private synchronized void send(List<Socket> sockets, Message message) {
        byte[] bytes = MessageSerializer.serializeToBytes(message);
        for (Socket socket : sockets) {
            try {
                socket.getOutputStream().write(bytes);
            } catch (IOException ignored) {
            }
        }
    }
}

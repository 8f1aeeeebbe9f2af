/*
 * Runs the client against a local TorsaNexServer and then a GameServer, blocking after each
 * asynchronous step. connect's callback stores the client in a one-element array and releases a
 * latch. Error writes are read back from the server's errors queue, and room calls hand their
 * results to TorsaNexTest.Result objects whose await yields the value. The game server is started
 * and added to server.gameServers before createRoom. A last writeError is made after logout.
 */
package com.torsanex;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the stand-in API server, connects, writes an error, prints a GameFS URL, saves and loads
 * a BigDB object, creates and joins a room on the stand-in game server, and logs out.
 */
public class TorsaNexExample {
    @Test
    public void run() throws Exception {
        HashMap<String, String> games = new HashMap<String, String>();
        games.put("example-game", "cdnmap|http://cdn.example/g|/logo.png|/logo-v2.png");
        TorsaNexServer server = new TorsaNexServer(games);
        TorsaNexChannel.apiUrl = server.start();

        final Client[] client = new Client[1];
        final CountDownLatch connected = new CountDownLatch(1);
        // onError also counts down, so a failed connect does not hold the test for the full 10 s;
        // client[0] then stays null and "connected: false" is printed.
        TorsaNex.connect("example-game", "public", "player1", "", new Callback<Client>() {
            public void onSuccess(Client value) {
                client[0] = value;
                connected.countDown();
            }
            public void onError(TorsaNexError error) {
                System.out.println("connect failed: " + error);
                connected.countDown();
            }
        });
        connected.await(10, TimeUnit.SECONDS);
        System.out.println("connected: " + (client[0] != null));

        client[0].getErrorLog().writeError("level failed to load", new IllegalStateException("missing asset"));
        // poll blocks up to 10 s for the server to record the write, and returns null if nothing
        // arrives in that time.
        TorsaNexChannelGenerated.WriteErrorArgs error = server.errors.poll(10, TimeUnit.SECONDS);
        // Splitting on "\n" keeps only the first line of the sent stack trace.
        System.out.println("server got error: " + error.Message + " / " + error.Stacktrace.split("\n")[0]);

        System.out.println("GameFS URL of /logo.png: " + client[0].getGameFS().getUrl("/logo.png"));

        DatabaseObject saved = client[0].getBigDB().loadOrCreate("PlayerObjects", "player1");
        // set returns the object, so the calls chain; the object is saved before the load below
        // reads it back.
        saved.set("name", "Ann").set("stats.level", 3).save();
        System.out.println("BigDB object loaded back: " + client[0].getBigDB().load("PlayerObjects", "player1"));

        multiplayer(server, client[0]);

        client[0].logout();
        client[0].getErrorLog().writeError("after logout");
        server.stop();
    }

    /**
     * Creates a room, joins it and prints the message the game server relays back.
     */
    private void multiplayer(TorsaNexServer server, Client client) throws Exception {
        GameServer gameServer = new GameServer(server);
        // start's result is added to the API server's gameServers list before any room call is
        // made.
        server.gameServers.add(gameServer.start());
        // A thread-safe queue carries what the listener hears to this thread; each poll waits up
        // to 10 s and returns null if nothing came.
        final java.util.concurrent.BlockingQueue<Object> heard = new java.util.concurrent.LinkedBlockingQueue<Object>();
        HashMap<String, String> roomData = new HashMap<String, String>();
        roomData.put("map", "harbor");
        TorsaNexTest.Result<String> created = new TorsaNexTest.Result<String>();
        client.getMultiplayer().createRoom("room-1", "duel", true, roomData, created);
        System.out.println("created room: " + created.await().value);
        TorsaNexTest.Result<Connection> joined = new TorsaNexTest.Result<Connection>();
        client.getMultiplayer().joinRoom("room-1", null, joined);
        Connection connection = joined.await().value;
        connection.setListener(new Connection.Listener() {
            public void onMessage(Message message) {
                heard.add(message);
            }
            public void onDisconnect() {
                heard.add("disconnected");
            }
        });
        connection.send(Message.create("move", 3, 4, "north"));
        System.out.print("message back from the room: " + heard.poll(10, TimeUnit.SECONDS));
        connection.disconnect();
        // After disconnect, onDisconnect queues the string "disconnected", so that string is
        // printed, or null after 10 s.
        System.out.println("connection: " + heard.poll(10, TimeUnit.SECONDS));
        gameServer.stop();
    }
}

/*
 * Tests room creation, listing and joining against a local API server and a GameServer whose
 * endpoint the API hands out for joins. Helpers wrap each asynchronous call in a
 * TorsaNexTest.Result and wait on it, and Inbox gathers what a joined Connection hears. The tests
 * cover room filtering and paging, relaying to every member, disconnects and join errors. They
 * also cover a development server that takes the place of the API's endpoints.
 */
package com.torsanex;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MultiplayerTest {
    private TorsaNexServer api;
    private GameServer game;
    private ServerEndpoint gameEndpoint;
    private Multiplayer multiplayer;

    @Before
    public void start() throws Exception {
        api = new TorsaNexServer(Collections.singletonMap("g", ""));
        // apiUrl must be set before connecting, and the game server is built around the running
        // API server.
        TorsaNexChannel.apiUrl = api.start();
        game = new GameServer(api);
        gameEndpoint = game.start();
        // Without an endpoint in this list, joins fail with "This game has no Game Servers.", as
        // developmentServerAndJoinErrors shows.
        api.gameServers.add(gameEndpoint);
        multiplayer = TorsaNexTest.connect("g").getMultiplayer();
    }

    @After
    public void stop() throws Exception {
        game.stop();
        api.stop();
    }

    /** Keeps what a connection hears. */
    static class Inbox implements Connection.Listener {
        /**
         * A queue lets the test wait for each message with a timeout, and the latch opens on the
         * first disconnect.
         */
        final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
        final CountDownLatch disconnected = new CountDownLatch(1);
        public void onMessage(Message message) { messages.add(message); }
        public void onDisconnect() { disconnected.countDown(); }
    }

    static Map<String, String> map(String key, String value) {
        return Collections.singletonMap(key, value);
    }

    <T> T ok(TorsaNexTest.Result<T> result) throws InterruptedException {
        // result.value is read only after await, which this error check has already waited on.
        assertNull(result.await().error);
        return result.value;
    }

    String createRoom(String id, boolean visible, String mode) throws Exception {
        TorsaNexTest.Result<String> result = new TorsaNexTest.Result<String>();
        multiplayer.createRoom(id, "arena", visible, map("mode", mode), result);
        return ok(result);
    }

    RoomInfo[] listRooms(String type, Map<String, String> criteria, int start, int count) throws Exception {
        TorsaNexTest.Result<RoomInfo[]> result = new TorsaNexTest.Result<RoomInfo[]>();
        multiplayer.listRooms(type, criteria, start, count, result);
        return ok(result);
    }

    /**
     * Returns the awaited Result rather than the connection, so error cases can inspect its error.
     */
    TorsaNexTest.Result<Connection> join(String id) throws Exception {
        TorsaNexTest.Result<Connection> result = new TorsaNexTest.Result<Connection>();
        multiplayer.joinRoom(id, map("name", "b"), result);
        return result.await();
    }

    TorsaNexTest.Result<Connection> createJoin(String id) throws Exception {
        TorsaNexTest.Result<Connection> result = new TorsaNexTest.Result<Connection>();
        // Used on rooms that do not exist yet, so the room must be created before it is joined,
        // visible and with no room data.
        multiplayer.createJoinRoom(id, "arena", true, null, map("name", "a"), result);
        return result.await();
    }

    @Test
    public void createAndListRooms() throws Exception {
        assertEquals("r1", createRoom("r1", true, "ctf"));
        createRoom("r2", true, "dm");
        createRoom("r3", false, "ctf");
        TorsaNexTest.Result<String> again = new TorsaNexTest.Result<String>();
        // Creating a room under an id already in use fails with RoomAlreadyExists.
        multiplayer.createRoom("r1", "arena", true, null, again);
        assertEquals(ErrorCode.RoomAlreadyExists, again.await().error.getErrorCode());

        // Only visible rooms are listed, and criteria match room data: r3 is ctf but hidden, and
        // r2 is dm.
        RoomInfo[] found = listRooms("arena", map("mode", "ctf"), 0, 10);
        assertEquals(1, found.length);
        assertEquals("r1", found[0].id);
        assertEquals("arena", found[0].roomType);
        assertEquals(map("mode", "ctf"), found[0].roomData);
        // Start 1 with count 1 skips r1 and returns r2, so the listing follows creation order.
        assertEquals("r2", listRooms("arena", null, 1, 1)[0].id);
        assertEquals(0, listRooms("other", null, 0, 10).length);
    }

    @Test
    public void joinedConnectionsRelayEveryKindAndHearDisconnect() throws Exception {
        Connection a = ok(createJoin("room"));
        Connection b = ok(join("room"));
        Inbox inboxA = new Inbox();
        Inbox inboxB = new Inbox();
        a.setListener(inboxA);
        b.setListener(inboxB);
        // A count of 0 still returns rooms, and onlineUsers counts both joined connections.
        assertEquals(2, listRooms("arena", null, 0, 0)[0].onlineUsers);

        a.send(MessageSerializerTest.everyKind());
        // The relay delivers each message to every member, the sender included, so both inboxes
        // receive it.
        MessageSerializerTest.assertSameMessage(MessageSerializerTest.everyKind(), inboxA.messages.poll(10, TimeUnit.SECONDS));
        MessageSerializerTest.assertSameMessage(MessageSerializerTest.everyKind(), inboxB.messages.poll(10, TimeUnit.SECONDS));

        b.disconnect();
        assertTrue(inboxB.disconnected.await(10, TimeUnit.SECONDS));
        // b's late send must not be delivered: a's next message is after, which follows it.
        b.send(Message.create("late"));
        a.send(Message.create("after"));
        assertEquals("after", inboxA.messages.poll(10, TimeUnit.SECONDS).getType());
        game.stop();
        // Stopping the game server must reach a as a disconnect.
        assertTrue(inboxA.disconnected.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void developmentServerAndJoinErrors() throws Exception {
        createRoom("r", true, "ctf");
        assertEquals(ErrorCode.UnknownRoom, join("nope").error.getErrorCode());

        api.gameServers.clear();
        TorsaNexError error = join("r").error;
        assertEquals(ErrorCode.UnknownConnection, error.getErrorCode());
        assertEquals("This game has no Game Servers.", error.getMessage());

        // Binding a port and then releasing it gives an endpoint where nothing listens, so a
        // connection to it fails.
        ServerSocket closed = new ServerSocket(0);
        ServerEndpoint dead = new ServerEndpoint("127.0.0.1", closed.getLocalPort());
        closed.close();
        api.gameServers.add(dead);
        assertEquals("Unable to connect to Game Server!", join("r").error.getMessage());
        api.gameServers.add(gameEndpoint);
        // With gameEndpoint also listed, the join succeeds despite the dead entry.
        ok(join("r")).disconnect();

        // With a development server the API's endpoints are not used; rooms are development rooms.
        api.gameServers.clear();
        multiplayer.setDevelopmentServer(gameEndpoint);
        // The room r, made before the switch, is not found through the development server.
        assertEquals(ErrorCode.UnknownRoom, join("r").error.getErrorCode());
        ok(createJoin("dev")).disconnect();
        assertEquals("dev", listRooms("arena", null, 0, 0)[0].id);

        multiplayer.setDevelopmentServer(dead);
        error = createJoin("dev").error;
        assertEquals(ErrorCode.UnknownConnection, error.getErrorCode());
        // The development server's error text ends with the endpoint's string form.
        assertEquals("Unable to connect to Development Server: " + dead, error.getMessage());
    }
}

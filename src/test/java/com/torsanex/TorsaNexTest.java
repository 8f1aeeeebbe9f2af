/*
 * Tests the client library end to end against an in-memory API server that is started fresh on a
 * free local port before each test. The server's address goes into the static
 * TorsaNexChannel.apiUrl, so every connect in a test reaches that server. Callbacks become
 * blocking results through a latch, and errors the server receives are read back from its queue.
 * The tests cover connecting, error logging, GameFS address building, logout and looking up error
 * codes by number.
 */
package com.torsanex;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TorsaNexTest {
    private TorsaNexServer server;

    @Before
    public void start() throws Exception {
        HashMap<String, String> games = new HashMap<String, String>();
        // An empty file map means the game has no address rewrites; "mapped" carries the map that
        // gameFSUrls relies on.
        games.put("plain", "");
        games.put("mapped", "cdnmap|http://cdn.test/m|cdnmapsecure|https://cdn.test/m|/a.png|/a-2.png");
        server = new TorsaNexServer(games);
        // apiUrl is static, so it must be set after start and before any connect; each test gets a
        // new server, port and token set.
        TorsaNexChannel.apiUrl = server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for one callback. */
    static class Result<T> implements Callback<T> {
        /**
         * The count of one lets the first callback release await; a later callback would overwrite
         * a field but wake no one.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T value;
        TorsaNexError error;
        public void onSuccess(T value) { this.value = value; done.countDown(); }
        public void onError(TorsaNexError error) { this.error = error; done.countDown(); }
        Result<T> await() throws InterruptedException {
            // Fails the test instead of hanging when neither callback arrives within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Fails the calling test on any connect error, so callers get a usable client.
     */
    static Client connect(String gameId) throws Exception {
        Result<Client> result = new Result<Client>();
        TorsaNex.connect(gameId, "public", "user1", "", result);
        assertNull(result.await().error);
        return result.value;
    }

    @Test
    public void connectGivesClientAndUnknownGameFails() throws Exception {
        assertNotNull(connect("plain"));
        Result<Client> result = new Result<Client>();
        TorsaNex.connect("nope", "public", "user1", "", result);
        assertEquals(ErrorCode.UnknownGame, result.await().error.getErrorCode());
        assertNull(result.value);
    }

    @Test
    public void writeErrorReachesServerInAllForms() throws Exception {
        ErrorLog log = connect("plain").getErrorLog();
        log.writeError("first");
        TorsaNexChannelGenerated.WriteErrorArgs got = server.errors.poll(10, TimeUnit.SECONDS);
        assertEquals("first", got.Message);
        // The message-only form sends the fixed source, no stack trace and an empty parameter
        // list.
        assertEquals("Java Client", got.Source);
        assertNull(got.Stacktrace);
        assertTrue(got.Parameters.isEmpty());

        log.writeError("second", new IllegalStateException("boom"));
        got = server.errors.poll(10, TimeUnit.SECONDS);
        assertEquals("second", got.Message);
        // The exception is created in this method, so its trace starts with class and message and
        // names this test.
        assertTrue(got.Stacktrace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(got.Stacktrace.contains("writeErrorReachesServerInAllForms"));

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("level", "3");
        parameters.put("mode", "hard");
        log.writeError("third", "load", "trace", parameters);
        got = server.errors.poll(10, TimeUnit.SECONDS);
        assertEquals("third", got.Message);
        assertEquals("load", got.Method);
        assertEquals("trace", got.Stacktrace);
        // Parameters arrive in their wire form, so Converter.convert turns them back into a map
        // before comparing.
        assertEquals(parameters, Converter.convert(got.Parameters));
    }

    @Test
    public void gameFSUrls() throws Exception {
        GameFS plain = connect("plain").getGameFS();
        // With an empty map, the URL is built on the fixed host under /r/ and the game id, and the
        // secure flag switches it to https.
        assertEquals("http://r.torsanex.com/r/plain/a.png", plain.getUrl("/a.png"));
        assertEquals("https://r.torsanex.com/r/plain/a.png", plain.getUrl("/a.png", true));

        GameFS mapped = connect("mapped").getGameFS();
        // The map's base replaces the host and /a.png is rewritten to /a-2.png, while the unlisted
        // /b.png keeps its path.
        assertEquals("http://cdn.test/m/a-2.png", mapped.getUrl("/a.png"));
        assertEquals("https://cdn.test/m/a-2.png", mapped.getUrl("/a.png", true));
        assertEquals("http://cdn.test/m/b.png", mapped.getUrl("/b.png"));
        assertEquals("https://cdn.test/m/b.png", mapped.getUrl("/b.png", true));
        // With an empty target after /a.png, the test expects the path to stay unchanged.
        assertEquals("http://cdn.test/m/a.png", new GameFS("odd", "cdnmap|http://cdn.test/m|/a.png|").getUrl("/a.png"));
        try {
            // A path without a leading slash is refused with GeneralError.
            mapped.getUrl("b.png");
            fail();
        } catch (TorsaNexError e) {
            assertEquals(ErrorCode.GeneralError, e.getErrorCode());
        }
    }

    @Test
    public void logoutFailsEveryLaterCall() throws Exception {
        Client client = connect("plain");
        client.logout();
        LogoutChannel channel = client.logoutChannel;
        Result<TorsaNexChannelGenerated.WriteErrorOutput> result = new Result<TorsaNexChannelGenerated.WriteErrorOutput>();
        // Both the callback form and the direct channel.call must report LoggedOut after logout.
        new TorsaNexChannelGenerated(channel).writeError("s", "m", null, null, null, result);
        assertEquals(ErrorCode.LoggedOut, result.await().error.getErrorCode());
        try {
            channel.call(TorsaNexChannelGenerated.WRITE_ERROR, new TorsaNexChannelGenerated.WriteErrorArgs(), new TorsaNexChannelGenerated.WriteErrorOutput());
            fail();
        } catch (TorsaNexError e) {
            assertEquals(ErrorCode.LoggedOut, e.getErrorCode());
        }
        client.getErrorLog().writeError("after logout");
        // The short poll gives a stray write time to arrive, and null proves that nothing was
        // sent.
        assertNull(server.errors.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void errorCodeGetByNumber() {
        for (ErrorCode code : ErrorCode.values()) {
            // Looking up each constant's own value must return that same constant.
            assertSame(code, ErrorCode.get(code.value));
        }
        try {
            // The test expects 35 to match no constant, so get throws with a message that names
            // the number.
            ErrorCode.get(35);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown ErrorCode: 35", e.getMessage());
        }
    }
}

package com.torsanex;

/**
 * A connection to TorsaNex for one user of one game, with the services that use it.
 */
public class Client {
    final LogoutChannel logoutChannel;
    private final ErrorLog errorLog;
    private final GameFS gameFS;
    private final BigDB bigDB;
    private final GameRequests gameRequests;
    private final Multiplayer multiplayer;

    /**
     * Creates the services, all on the same channel, so logout reaches each of them.
     */
    Client(LogoutChannel logoutChannel, String gameId, TorsaNexChannelGenerated.ConnectOutput connected) {
        this.logoutChannel = logoutChannel;
        // One channel over the logout channel for every service that calls the server, so logout's
        // error reaches each of them.
        TorsaNexChannelGenerated channel = new TorsaNexChannelGenerated(logoutChannel);
        errorLog = new ErrorLog(channel);
        // GameFS gets no channel, only the game id and the redirect map from the connect output.
        gameFS = new GameFS(gameId, connected.GameFSRedirectMap);
        bigDB = new BigDB(channel);
        gameRequests = new GameRequests(channel);
        multiplayer = new Multiplayer(channel);
    }

    public ErrorLog getErrorLog() {
        return errorLog;
    }

    public GameFS getGameFS() {
        return gameFS;
    }

    public BigDB getBigDB() {
        return bigDB;
    }

    public GameRequests getGameRequests() {
        return gameRequests;
    }

    public Multiplayer getMultiplayer() {
        return multiplayer;
    }

    /**
     * Every later call of this client's services fails with ErrorCode.LoggedOut.
     */
    public void logout() {
        logoutChannel.setConstantError(new TorsaNexError(ErrorCode.LoggedOut, "The client has been logged out."));
    }
}

package com.torsanex;

/**
 * The entry point: connects to a game and hands back a Client.
 */
public class TorsaNex {
    /**
     * Authenticates the user for the game; the callback gets the Client, or the server's error.
     */
    public static void connect(final String gameId, String connectionId, String userId, String auth, Callback<Client> callback) {
        final LogoutChannel channel = new LogoutChannel(new TorsaNexChannel());
        // gameId is final because the anonymous callback reads it after connect has returned.
        new TorsaNexChannelGenerated(channel).connect(gameId, connectionId, userId, auth,
                new Converter.Callback<TorsaNexChannelGenerated.ConnectOutput, Client>(callback) {
                    @Override
                    public Client handleResult(TorsaNexChannelGenerated.ConnectOutput data) {
                        // The token goes on the channel before the Client exists, so the Client's
                        // first call already carries it.
                        channel.setToken(data.Token);
                        return new Client(channel, gameId, data);
                    }
                });
    }
}

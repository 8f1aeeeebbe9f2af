/*
 * Offers room operations on top of a channel object. Each method converts its map arguments,
 * passes whether a development server is set, and adapts the channel's asynchronous result for the
 * caller's callback. The two join paths then open a Connection themselves, either to the
 * development server or to the returned endpoints in order. They report success or an
 * UnknownConnection error and accept a null callback.
 */
package com.torsanex;

import java.util.ArrayList;
import java.util.Map;

public class Multiplayer {
	private final TorsaNexChannelGenerated channel;
	/**
	 * Null selects the normal servers. When set, each call sends the development flag, and joins
	 * connect to this endpoint instead of the returned ones.
	 */
	private ServerEndpoint developmentServer = null;

	Multiplayer(TorsaNexChannelGenerated channel) {
		this.channel = channel;
	}

	public void setDevelopmentServer(ServerEndpoint endpoint) {
		developmentServer = endpoint;
    }

	public void createRoom(String roomId, String roomType, boolean visible, Map<String, String> roomData, final Callback<String> callback) {
		// Passes only the new room's id on to the caller.
		channel.createRoom(roomId, roomType, visible, Converter.convert(roomData), developmentServer != null, new Converter.Callback<TorsaNexChannelGenerated.CreateRoomOutput, String>(callback) {
			@Override
			public String handleResult(TorsaNexChannelGenerated.CreateRoomOutput data) {
				return data.RoomId;
			}
		});
	}

	public void joinRoom(final String roomId, final Map<String, String> joinData, final Callback<Connection> callback) {
		channel.joinRoom(roomId, Converter.convert(joinData), developmentServer != null, false, new Callback<TorsaNexChannelGenerated.JoinRoomOutput>() {
			@Override
			public void onSuccess(TorsaNexChannelGenerated.JoinRoomOutput data) {
				// developmentServer is read again when the reply arrives, so setting it between
				// the call and the reply changes where the connection goes.
				if (developmentServer != null || data.Endpoints.size() > 0) {
					Connection conn = null;
										
					if (developmentServer != null) {
						// A failure here is dropped and leaves conn null, which is reported below.
						try {
							conn = Connection.connect(developmentServer, data.JoinKey, joinData);
						}
						catch (TorsaNexError e) {
						}
					}
					else {
						// Tries the endpoints in list order and stops at the first successful
						// connect. Failed attempts are ignored.
						for (int i = 0; conn == null && i < data.Endpoints.size(); i++) {
							try {
								TorsaNexChannelGenerated.ServerEndpoint endpoint = data.Endpoints.get(i);
								conn = Connection.connect(new ServerEndpoint(endpoint.Address, endpoint.Port), data.JoinKey, joinData);
							}
							catch (TorsaNexError e) {
								// Could not connect
							}
						}
					}

					if (callback != null) {
						// conn is still null only if every attempt failed.
						if (conn == null) {
							TorsaNexError error = new TorsaNexError(ErrorCode.UnknownConnection, 
									developmentServer == null ? "Unable to connect to Game Server!" : "Unable to connect to Development Server: " + developmentServer.toString());
							callback.onError(error);
						}
						else {
							callback.onSuccess(conn);
						}
					}
				}
				else {
					// With no endpoints and no development server, no connection is attempted.
					if (callback != null) {
						TorsaNexError error = new TorsaNexError(ErrorCode.UnknownConnection, 
								"This game has no Game Servers.");
						callback.onError(error);
					}
				}
			}

			@Override
			public void onError(TorsaNexError error) {
				if (callback != null)
					callback.onError(error);
			}			
		});
	}

	/**
	 * Uses the same connect and error handling as joinRoom, applied to the join key and endpoints
	 * in the createJoinRoom reply.
	 */
	public void createJoinRoom(String roomId, String roomType, boolean visible,
			Map<String, String> roomData, final Map<String, String> joinData, 
			final Callback<Connection> callback) {

		channel.createJoinRoom(roomId, roomType, visible, Converter.convert(roomData), Converter.convert(joinData), 
				developmentServer != null, false, new Callback<TorsaNexChannelGenerated.CreateJoinRoomOutput>() {
			@Override
			public void onSuccess(TorsaNexChannelGenerated.CreateJoinRoomOutput data) {
				if (developmentServer != null || data.Endpoints.size() > 0) {
					Connection conn = null;
										
					if (developmentServer != null) {
						try {
							conn = Connection.connect(developmentServer, data.JoinKey, joinData);
						}
						catch (TorsaNexError e) {
						}
					}
					else {
						// Same ordered fallback as in joinRoom: the first endpoint that connects
						// wins.
						for (int i = 0; conn == null && i < data.Endpoints.size(); i++) {
							try {
								TorsaNexChannelGenerated.ServerEndpoint endpoint = data.Endpoints.get(i);
								conn = Connection.connect(new ServerEndpoint(endpoint.Address, endpoint.Port), data.JoinKey, joinData);
							}
							catch (TorsaNexError e) {
								// Could not connect
							}
						}
					}

					if (callback != null) {
						if (conn == null) {
							TorsaNexError error = new TorsaNexError(ErrorCode.UnknownConnection, 
									developmentServer == null ? "Unable to connect to Game Server!" : "Unable to connect to Development Server: " + developmentServer.toString());
							callback.onError(error);
						}
						else {
							callback.onSuccess(conn);
						}
					}
				}
				else {
					if (callback != null) {
						TorsaNexError error = new TorsaNexError(ErrorCode.UnknownConnection, 
								"This game has no Game Servers.");
						callback.onError(error);
					}
				}
			}

			@Override
			public void onError(TorsaNexError error) {
				if (callback != null)
					callback.onError(error);
			}			
		});
	}

	public void listRooms(String roomType, Map<String, String> searchCriteria, int resultStart, int resultCount, final Callback<RoomInfo[]> callback) {	
		channel.listRooms(roomType, Converter.convert(searchCriteria), resultStart, resultCount, developmentServer != null, 
				new Converter.Callback<TorsaNexChannelGenerated.ListRoomsOutput, RoomInfo[]>(callback) {
			@Override
			public RoomInfo[] handleResult(TorsaNexChannelGenerated.ListRoomsOutput data) {
				// A null room list from the channel becomes an empty array, never null.
				return convert(data.Rooms);
			}
		});
	}

	/**
	 * Maps each generated room record to a public RoomInfo in the same order, converting its room
	 * data map.
	 */
	private RoomInfo[] convert(ArrayList<TorsaNexChannelGenerated.RoomInfo> roomInfos) {
		if (roomInfos == null)
			return new RoomInfo[0];

		RoomInfo[] ri = new RoomInfo[roomInfos.size()];

		for (int i = 0; i < roomInfos.size(); i++)
			ri[i] = new RoomInfo(roomInfos.get(i).Id, roomInfos.get(i).RoomType, 
					roomInfos.get(i).OnlineUsers, Converter.convert(roomInfos.get(i).RoomData));

		return ri;
	}
}

// Stand-in for the TorsaNex API server: an HTTP server on 127.0.0.1 that decodes the channel's
// messages and answers from what it was started with and what it has received, and keeps BigDB
// objects in memory per table and key, and the game requests waiting for each user. It keeps rooms
// and hands out join keys that the GameServer stand-in accepts.
package com.torsanex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class TorsaNexServer {
    /**
     * The errors written to the server, in the order they came.
     */
    public final BlockingQueue<TorsaNexChannelGenerated.WriteErrorArgs> errors = new LinkedBlockingQueue<TorsaNexChannelGenerated.WriteErrorArgs>();

    private final Map<String, String> games;
    /**
     * The user id of each token handed out by connect.
     */
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * BigDB's objects by table, then key; each holds its version and properties as last saved.
     */
    private final Map<String, Map<String, TorsaNexChannelGenerated.BigDBObject>> tables = new HashMap<String, Map<String, TorsaNexChannelGenerated.BigDBObject>>();
    private int lastVersion;
    /**
     * The game requests waiting for each recipient user id.
     */
    private final Map<String, ArrayList<TorsaNexChannelGenerated.WaitingGameRequest>> requests = new HashMap<String, ArrayList<TorsaNexChannelGenerated.WaitingGameRequest>>();
    /**
     * The play codes the latest refresh came with.
     */
    public volatile ArrayList<String> playCodesReceived;
    private HttpServer server;

    /**
     * The game servers a join hands out, in order; none means the game has no game servers.
     */
    public final List<ServerEndpoint> gameServers = new CopyOnWriteArrayList<ServerEndpoint>();
    /**
     * The room of each join key handed out, for the game server to take.
     */
    final Map<String, TorsaNexChannelGenerated.RoomInfo> joinKeys = new ConcurrentHashMap<String, TorsaNexChannelGenerated.RoomInfo>();
    /**
     * The rooms by id, in the order they were made, and the development rooms apart.
     */
    private final Map<String, TorsaNexChannelGenerated.RoomInfo> rooms = new LinkedHashMap<String, TorsaNexChannelGenerated.RoomInfo>();
    private final Map<String, TorsaNexChannelGenerated.RoomInfo> devRooms = new LinkedHashMap<String, TorsaNexChannelGenerated.RoomInfo>();
    private final Map<TorsaNexChannelGenerated.RoomInfo, Boolean> visible = new HashMap<TorsaNexChannelGenerated.RoomInfo, Boolean>();

    /**
     * @param games the known game ids, each with its file map ("" for none)
     */
    public TorsaNexServer(Map<String, String> games) {
        this.games = games;
    }

    /**
     * Starts on a free port and returns the address the channel's apiUrl takes.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try {
                    _IProtobufMessage output = dispatch(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)),
                            exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("playertoken"));
                    reply.write(1);
                    _Serializer.serialize(reply, output);
                } catch (TorsaNexError e) {
                    TorsaNexChannelGenerated.Error error = new TorsaNexChannelGenerated.Error();
                    error.ErrorCode = e.getErrorCode().value;
                    error.Message = e.getMessage();
                    reply.write(0);
                    _Serializer.serialize(reply, error);
                }
                exchange.sendResponseHeaders(200, reply.size());
                OutputStream out = exchange.getResponseBody();
                reply.writeTo(out);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The one place where a method id picks its handling; a new method is one more case.
     */
    private _IProtobufMessage dispatch(int method, InputStream body, String token) throws TorsaNexError, IOException {
        if (method != TorsaNexChannelGenerated.CONNECT && (token == null || !tokens.containsKey(token))) {
            throw new TorsaNexError(ErrorCode.AccessDenied, "A valid player token is required.");
        }
        switch (method) {
            case TorsaNexChannelGenerated.CONNECT:
                return connect(_Serializer.deserialize(body, new TorsaNexChannelGenerated.ConnectArgs()));
            case TorsaNexChannelGenerated.WRITE_ERROR:
                errors.add(_Serializer.deserialize(body, new TorsaNexChannelGenerated.WriteErrorArgs()));
                return new TorsaNexChannelGenerated.WriteErrorOutput();
            case TorsaNexChannelGenerated.LOAD_OBJECT:
                TorsaNexChannelGenerated.LoadObjectArgs load = _Serializer.deserialize(body, new TorsaNexChannelGenerated.LoadObjectArgs());
                TorsaNexChannelGenerated.LoadObjectOutput loaded = new TorsaNexChannelGenerated.LoadObjectOutput();
                loaded.Object = stored(load.Table, load.Key, load.CreateIfMissing);
                return loaded;
            case TorsaNexChannelGenerated.SAVE_OBJECT_CHANGES:
                return save(_Serializer.deserialize(body, new TorsaNexChannelGenerated.SaveObjectChangesArgs()));
            case TorsaNexChannelGenerated.GAME_REQUESTS_SEND:
                sendGameRequests(tokens.get(token), _Serializer.deserialize(body, new TorsaNexChannelGenerated.GameRequestsSendArgs()));
                return new TorsaNexChannelGenerated.GameRequestsSendOutput();
            case TorsaNexChannelGenerated.GAME_REQUESTS_REFRESH:
                playCodesReceived = _Serializer.deserialize(body, new TorsaNexChannelGenerated.GameRequestsRefreshArgs()).PlayCodes;
                TorsaNexChannelGenerated.GameRequestsRefreshOutput refreshed = new TorsaNexChannelGenerated.GameRequestsRefreshOutput();
                refreshed.Requests = waitingGameRequests(tokens.get(token), new ArrayList<String>());
                refreshed.NewPlayCodes.add(UUID.randomUUID().toString());
                return refreshed;
            case TorsaNexChannelGenerated.GAME_REQUESTS_DELETE:
                TorsaNexChannelGenerated.GameRequestsDeleteOutput deleted = new TorsaNexChannelGenerated.GameRequestsDeleteOutput();
                deleted.Requests = waitingGameRequests(tokens.get(token),
                        _Serializer.deserialize(body, new TorsaNexChannelGenerated.GameRequestsDeleteArgs()).RequestIds);
                return deleted;
            case TorsaNexChannelGenerated.CREATE_ROOM:
                TorsaNexChannelGenerated.CreateRoomOutput created = new TorsaNexChannelGenerated.CreateRoomOutput();
                created.RoomId = createRoom(_Serializer.deserialize(body, new TorsaNexChannelGenerated.CreateRoomArgs()), false).Id;
                return created;
            case TorsaNexChannelGenerated.JOIN_ROOM:
                TorsaNexChannelGenerated.JoinRoomArgs join = _Serializer.deserialize(body, new TorsaNexChannelGenerated.JoinRoomArgs());
                return join(join.IsDevRoom, join.RoomId, new TorsaNexChannelGenerated.JoinRoomOutput());
            case TorsaNexChannelGenerated.CREATE_JOIN_ROOM:
                TorsaNexChannelGenerated.CreateJoinRoomArgs createJoin = _Serializer.deserialize(body, new TorsaNexChannelGenerated.CreateJoinRoomArgs());
                return join(createJoin.IsDevRoom, createRoom(createJoin, true).Id, new TorsaNexChannelGenerated.CreateJoinRoomOutput());
            case TorsaNexChannelGenerated.LIST_ROOMS:
                return listRooms(_Serializer.deserialize(body, new TorsaNexChannelGenerated.ListRoomsArgs()));
            default:
                throw new TorsaNexError(ErrorCode.UnsupportedMethod, "Unknown method: " + method);
        }
    }

    /**
     * The stored object, created empty if it is missing and createIfMissing is set.
     */
    private synchronized TorsaNexChannelGenerated.BigDBObject stored(String table, String key, boolean createIfMissing) throws TorsaNexError {
        if (!tables.containsKey(table)) {
            tables.put(table, new HashMap<String, TorsaNexChannelGenerated.BigDBObject>());
        }
        TorsaNexChannelGenerated.BigDBObject object = tables.get(table).get(key);
        if (object == null) {
            if (!createIfMissing) {
                throw new TorsaNexError(ErrorCode.BigDBObjectDoesNotExist, "No object with key '" + key + "' in table " + table);
            }
            object = new TorsaNexChannelGenerated.BigDBObject();
            object.Key = key;
            object.Version = String.valueOf(++lastVersion);
            tables.get(table).put(key, object);
        }
        return object;
    }

    /**
     * Checks every object first, so a refused save stores none of them; then replaces their
     * properties and gives each a new version.
     */
    private synchronized TorsaNexChannelGenerated.SaveObjectChangesOutput save(TorsaNexChannelGenerated.SaveObjectChangesArgs args) throws TorsaNexError {
        for (TorsaNexChannelGenerated.BigDBObject changes : args.Objects) {
            Map<String, TorsaNexChannelGenerated.BigDBObject> table = tables.get(changes.Table);
            TorsaNexChannelGenerated.BigDBObject object = table == null ? null : table.get(changes.Key);
            if (object == null && !args.CreateIfMissing) {
                throw new TorsaNexError(ErrorCode.BigDBObjectDoesNotExist, "No object with key '" + changes.Key + "' in table " + changes.Table);
            }
            if (object != null && changes.Version != null && !changes.Version.equals(object.Version)) {
                throw new TorsaNexError(ErrorCode.StaleVersion, "The object '" + changes.Key + "' has been saved since version " + changes.Version);
            }
        }
        TorsaNexChannelGenerated.SaveObjectChangesOutput output = new TorsaNexChannelGenerated.SaveObjectChangesOutput();
        for (TorsaNexChannelGenerated.BigDBObject changes : args.Objects) {
            TorsaNexChannelGenerated.BigDBObject object = stored(changes.Table, changes.Key, true);
            object.Properties = changes.Properties;
            object.Version = String.valueOf(++lastVersion);
            output.Objects.add(object);
        }
        return output;
    }

    private TorsaNexChannelGenerated.ConnectOutput connect(TorsaNexChannelGenerated.ConnectArgs args) throws TorsaNexError {
        if (!games.containsKey(args.GameId)) {
            throw new TorsaNexError(ErrorCode.UnknownGame, "Unknown game: " + args.GameId);
        }
        TorsaNexChannelGenerated.ConnectOutput output = new TorsaNexChannelGenerated.ConnectOutput();
        output.Token = UUID.randomUUID().toString();
        output.UserId = args.UserId;
        output.GameFSRedirectMap = games.get(args.GameId);
        tokens.put(output.Token, args.UserId);
        return output;
    }

    /**
     * Stores one request from the sender for each recipient.
     */
    private synchronized void sendGameRequests(String sender, TorsaNexChannelGenerated.GameRequestsSendArgs args) {
        for (String recipient : args.RequestRecipients) {
            TorsaNexChannelGenerated.WaitingGameRequest request = new TorsaNexChannelGenerated.WaitingGameRequest();
            request.Id = UUID.randomUUID().toString();
            request.Type = args.RequestType;
            request.SenderUserId = sender;
            request.Created = System.currentTimeMillis();
            request.Data = args.RequestData;
            if (!requests.containsKey(recipient)) {
                requests.put(recipient, new ArrayList<TorsaNexChannelGenerated.WaitingGameRequest>());
            }
            requests.get(recipient).add(request);
        }
    }

    /**
     * Removes the user's requests with the given ids and returns those left.
     */
    private synchronized ArrayList<TorsaNexChannelGenerated.WaitingGameRequest> waitingGameRequests(String user, ArrayList<String> deleteIds) {
        ArrayList<TorsaNexChannelGenerated.WaitingGameRequest> left = new ArrayList<TorsaNexChannelGenerated.WaitingGameRequest>();
        if (requests.containsKey(user)) {
            for (TorsaNexChannelGenerated.WaitingGameRequest request : requests.get(user)) {
                if (!deleteIds.contains(request.Id)) {
                    left.add(request);
                }
            }
            requests.put(user, left);
        }
        return new ArrayList<TorsaNexChannelGenerated.WaitingGameRequest>(left);
    }

    /**
     * A room without an id gets a new one; an existing id fails unless orExisting.
     */
    private synchronized TorsaNexChannelGenerated.RoomInfo createRoom(TorsaNexChannelGenerated.CreateRoomArgs args, boolean orExisting) throws TorsaNexError {
        Map<String, TorsaNexChannelGenerated.RoomInfo> all = args.IsDevRoom ? devRooms : rooms;
        String id = args.RoomId == null || args.RoomId.isEmpty() ? UUID.randomUUID().toString() : args.RoomId;
        TorsaNexChannelGenerated.RoomInfo room = all.get(id);
        if (room != null) {
            if (orExisting) {
                return room;
            }
            throw new TorsaNexError(ErrorCode.RoomAlreadyExists, "Room already exists: " + id);
        }
        room = new TorsaNexChannelGenerated.RoomInfo();
        room.Id = id;
        room.RoomType = args.RoomType;
        room.RoomData = args.RoomData;
        all.put(id, room);
        visible.put(room, args.Visible);
        return room;
    }

    private synchronized <O extends TorsaNexChannelGenerated.JoinRoomOutput> O join(boolean isDevRoom, String roomId, O output) throws TorsaNexError {
        TorsaNexChannelGenerated.RoomInfo room = (isDevRoom ? devRooms : rooms).get(roomId);
        if (room == null) {
            throw new TorsaNexError(ErrorCode.UnknownRoom, "Unknown room: " + roomId);
        }
        output.JoinKey = UUID.randomUUID().toString();
        joinKeys.put(output.JoinKey, room);
        for (ServerEndpoint endpoint : gameServers) {
            TorsaNexChannelGenerated.ServerEndpoint out = new TorsaNexChannelGenerated.ServerEndpoint();
            out.Address = endpoint.address;
            out.Port = endpoint.port;
            output.Endpoints.add(out);
        }
        return output;
    }

    /**
     * The visible rooms of the type whose room data holds every search criterion, from
     * ResultOffset on, at most ResultLength of them (0: all).
     */
    private synchronized TorsaNexChannelGenerated.ListRoomsOutput listRooms(TorsaNexChannelGenerated.ListRoomsArgs args) {
        TorsaNexChannelGenerated.ListRoomsOutput output = new TorsaNexChannelGenerated.ListRoomsOutput();
        int skip = args.ResultOffset;
        for (TorsaNexChannelGenerated.RoomInfo room : (args.OnlyDevRooms ? devRooms : rooms).values()) {
            if (!visible.get(room) || !Objects.equals(room.RoomType, args.RoomType)
                    || !Converter.convert(room.RoomData).entrySet().containsAll(Converter.convert(args.SearchCriteria).entrySet())) {
                continue;
            }
            if (args.ResultLength > 0 && output.Rooms.size() == args.ResultLength) {
                break;
            }
            if (skip-- <= 0) {
                // A copy, since the game server changes OnlineUsers while the reply is written.
                TorsaNexChannelGenerated.RoomInfo copy = new TorsaNexChannelGenerated.RoomInfo();
                copy.Id = room.Id;
                copy.RoomType = room.RoomType;
                copy.OnlineUsers = room.OnlineUsers;
                copy.RoomData = room.RoomData;
                output.Rooms.add(copy);
            }
        }
        return output;
    }
}

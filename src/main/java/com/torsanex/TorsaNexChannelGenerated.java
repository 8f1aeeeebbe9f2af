/*
 * Turns each API call into a typed request. A method fills its Args message and hands it, with a
 * fresh Output message and a method id, to the wrapped TorsaNexChannel; the filled Output comes
 * back either directly or through a Callback. Every message extends MessageBase and lists its
 * fields once in write and once in read, keyed by the same field numbers. FieldWriter runs that
 * one write list twice: once with no writer to size the message, and once with a writer to emit
 * it, leaving zero, false and null values out. Reading goes field by field and skips numbers a
 * message does not claim, so repeated fields append to their lists.
 */
package com.torsanex;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The API's methods as typed calls on a TorsaNexChannel. Each method is a method id, one small
 * method that fills its Args and calls the channel, and its Args/Output messages nested here; the
 * stand-in server dispatches on the same ids.
 */
class TorsaNexChannelGenerated {
    /**
     * The transport every call here goes through; this class keeps no other state, so every call
     * uses the token held by this one channel.
     */
    private final TorsaNexChannel channel;

    TorsaNexChannelGenerated(TorsaNexChannel channel) {
        this.channel = channel;
    }

    /**
     * Delegates to the wrapped channel, so it reflects whatever token was last set there, such as
     * the one TorsaNex.connect sets from a connect reply.
     */
    String getToken() {
        return channel.getToken();
    }

    //------- connect

    static final int CONNECT = 10;

    /**
     * Sends the sign-in request on the channel's background thread. The reply's Token is what
     * later calls carry as their playertoken header; this method does not set it on the channel,
     * and TorsaNex.connect does so from the result.
     */
    void connect(String gameId, String connectionId, String userId, String auth, Callback<ConnectOutput> callback) {
        ConnectArgs args = new ConnectArgs();
        args.GameId = gameId;
        args.ConnectionId = connectionId;
        args.UserId = userId;
        args.Auth = auth;
        // A fresh ConnectOutput for each call, because reading assigns into and appends onto the
        // instance it is given.
        channel.call(CONNECT, args, new ConnectOutput(), callback);
    }

    /**
     * Fields 1 to 4 follow the declared order; any argument left null is left off the wire and
     * reads back as null.
     */
    static class ConnectArgs extends MessageBase {
        String GameId, ConnectionId, UserId, Auth;

        void write(FieldWriter out) throws IOException {
            out.string(1, GameId);
            out.string(2, ConnectionId);
            out.string(3, UserId);
            out.string(4, Auth);
        }
        /**
         * Returning false for any other field number makes deserialize skip that field instead of
         * failing, so fields added later on the other side are tolerated.
         */
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: GameId = in.readString(); return true;
                case 2: ConnectionId = in.readString(); return true;
                case 3: UserId = in.readString(); return true;
                case 4: Auth = in.readString(); return true;
            }
            return false;
        }
    }

    /**
     * Filled from the reply; a field the server does not send, such as GameFSRedirectMap at 3,
     * stays null.
     */
    static class ConnectOutput extends MessageBase {
        String Token, UserId, GameFSRedirectMap;

        void write(FieldWriter out) throws IOException {
            out.string(1, Token);
            out.string(2, UserId);
            out.string(3, GameFSRedirectMap);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Token = in.readString(); return true;
                case 2: UserId = in.readString(); return true;
                case 3: GameFSRedirectMap = in.readString(); return true;
            }
            return false;
        }
    }

    //------- writeError

    static final int WRITE_ERROR = 50;

    /**
     * Reports a client-side error to the API. A null parameters list is allowed: it replaces the
     * default empty list, and messages() then writes no field 5.
     */
    void writeError(String source, String message, String method, String stacktrace,
                    ArrayList<KeyValuePair> parameters, Callback<WriteErrorOutput> callback) {
        WriteErrorArgs args = new WriteErrorArgs();
        args.Source = source;
        args.Message = message;
        args.Method = method;
        args.Stacktrace = stacktrace;
        args.Parameters = parameters;
        channel.call(WRITE_ERROR, args, new WriteErrorOutput(), callback);
    }

    static class WriteErrorArgs extends MessageBase {
        String Source, Message, Method, Stacktrace;
        /**
         * Starts empty so a decoded message has a list to append to; writeError overwrites it with
         * the caller's list.
         */
        ArrayList<KeyValuePair> Parameters = new ArrayList<KeyValuePair>();

        void write(FieldWriter out) throws IOException {
            out.string(1, Source);
            out.string(2, Message);
            out.string(3, Method);
            out.string(4, Stacktrace);
            out.messages(5, Parameters);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Source = in.readString(); return true;
                case 2: Message = in.readString(); return true;
                case 3: Method = in.readString(); return true;
                case 4: Stacktrace = in.readString(); return true;
                // Each field-5 occurrence appends one pair, so three pairs on the wire give a list
                // of three in wire order.
                case 5: Parameters.add(in.readMessage(new KeyValuePair())); return true;
            }
            return false;
        }
    }

    /**
     * Has no fields, so deserialize skips whatever the reply holds, and the callback only learns
     * whether the call succeeded.
     */
    static class WriteErrorOutput extends MessageBase {
    }

    //------- BigDB

    static final int LOAD_OBJECT = 100;

    /**
     * Blocking form: runs on the caller's thread and throws TorsaNexError both when the API cannot
     * be reached and when it replies with an Error message.
     */
    LoadObjectOutput loadObject(String table, String key, boolean createIfMissing) throws TorsaNexError {
        return channel.call(LOAD_OBJECT, new LoadObjectArgs(table, key, createIfMissing), new LoadObjectOutput());
    }

    /**
     * Callback form of the same call; the channel starts a new thread for it and calls the
     * callback on that thread.
     */
    void loadObject(String table, String key, boolean createIfMissing, Callback<LoadObjectOutput> callback) {
        channel.call(LOAD_OBJECT, new LoadObjectArgs(table, key, createIfMissing), new LoadObjectOutput(), callback);
    }

    static class LoadObjectArgs extends MessageBase {
        String Table, Key;
        boolean CreateIfMissing;

        LoadObjectArgs() {
        }
        LoadObjectArgs(String table, String key, boolean createIfMissing) {
            Table = table;
            Key = key;
            CreateIfMissing = createIfMissing;
        }

        /**
         * CreateIfMissing false writes nothing, so a reader only sees it when true; a Table of ""
         * is still written because only null strings are dropped.
         */
        void write(FieldWriter out) throws IOException {
            out.string(1, Table);
            out.string(2, Key);
            out.bool(3, CreateIfMissing);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Table = in.readString(); return true;
                case 2: Key = in.readString(); return true;
                case 3: CreateIfMissing = in.readBool(); return true;
            }
            return false;
        }
    }

    static class LoadObjectOutput extends MessageBase {
        BigDBObject Object;

        void write(FieldWriter out) throws IOException {
            out.message(1, Object);
        }
        /**
         * A second field 1 on the wire replaces the first object rather than merging with it; with
         * no field 1 the Object stays null.
         */
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Object = in.readMessage(new BigDBObject()); return true;
            }
            return false;
        }
    }

    static final int SAVE_OBJECT_CHANGES = 101;

    /**
     * Blocking save whose args the caller builds itself, unlike the other methods here, which fill
     * their args from parameters.
     */
    SaveObjectChangesOutput saveObjectChanges(SaveObjectChangesArgs args) throws TorsaNexError {
        return channel.call(SAVE_OBJECT_CHANGES, args, new SaveObjectChangesOutput());
    }

    void saveObjectChanges(SaveObjectChangesArgs args, Callback<SaveObjectChangesOutput> callback) {
        channel.call(SAVE_OBJECT_CHANGES, args, new SaveObjectChangesOutput(), callback);
    }

    /**
     * Each object carries its full properties; its Version, when set, is the version the save
     * requires the stored object to have.
     */
    static class SaveObjectChangesArgs extends MessageBase {
        /**
         * Written in list order as repeated field 1, and read back by appending in wire order, so
         * the order of objects survives a round trip.
         */
        ArrayList<BigDBObject> Objects = new ArrayList<BigDBObject>();
        /**
         * One flag for the whole batch, not one per object.
         */
        boolean CreateIfMissing;

        void write(FieldWriter out) throws IOException {
            out.messages(1, Objects);
            out.bool(2, CreateIfMissing);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Objects.add(in.readMessage(new BigDBObject())); return true;
                case 2: CreateIfMissing = in.readBool(); return true;
            }
            return false;
        }
    }

    /**
     * The stored objects, in the order they were sent, each with its new version.
     */
    static class SaveObjectChangesOutput extends MessageBase {
        /**
         * Reading appends, so each call needs a fresh output instance; reusing one would mix the
         * objects of two replies.
         */
        ArrayList<BigDBObject> Objects = new ArrayList<BigDBObject>();

        void write(FieldWriter out) throws IOException {
            out.messages(1, Objects);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Objects.add(in.readMessage(new BigDBObject())); return true;
            }
            return false;
        }
    }

    /**
     * A stored object keyed by Table and Key; its top-level values are the Properties list, and
     * nested structure lives inside each property's ValueObject.
     */
    static class BigDBObject extends MessageBase {
        String Table, Key, Version;
        ArrayList<ObjectProperty> Properties = new ArrayList<ObjectProperty>();

        void write(FieldWriter out) throws IOException {
            out.string(1, Table);
            out.string(2, Key);
            out.string(3, Version);
            // Each property is its own field-4 entry, so n properties mean n tagged entries,
            // appended on read in the same order.
            out.messages(4, Properties);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Table = in.readString(); return true;
                case 2: Key = in.readString(); return true;
                case 3: Version = in.readString(); return true;
                case 4: Properties.add(in.readMessage(new ObjectProperty())); return true;
            }
            return false;
        }
    }

    /**
     * A named value, used both for an object's top-level properties and for the fields of a nested
     * object value.
     */
    static class ObjectProperty extends MessageBase {
        String Name;
        ValueObject Value;

        ObjectProperty() {
        }
        ObjectProperty(String name, ValueObject value) {
            Name = name;
            Value = value;
        }

        void write(FieldWriter out) throws IOException {
            out.string(1, Name);
            // A null Value is left off, and the property then reads back with Value null.
            out.message(2, Value);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Name = in.readString(); return true;
                case 2: Value = in.readMessage(new ValueObject()); return true;
            }
            return false;
        }
    }

    /**
     * One array entry keyed by its position; Index 0 is not written, because int32 drops zero, yet
     * it still reads back as 0 from the field default.
     */
    static class ArrayProperty extends MessageBase {
        int Index;
        ValueObject Value;

        ArrayProperty() {
        }
        ArrayProperty(int index, ValueObject value) {
            Index = index;
            Value = value;
        }

        void write(FieldWriter out) throws IOException {
            out.int32(1, Index);
            out.message(2, Value);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Index = in.readInt32(); return true;
                case 2: Value = in.readMessage(new ValueObject()); return true;
            }
            return false;
        }
    }

    /**
     * One BigDB value: ValueType is a BigDBValueType's ordinal and says which other field holds it.
     */
    static class ValueObject extends MessageBase {
        /**
         * Only the field that ValueType selects is meant to carry the value. Any field left at
         * zero, false or null is omitted, so a zero or false value sends only field 1. If
         * ValueType is also 0, the message is empty and reads back as all defaults.
         */
        int ValueType, Int32, UInt;
        String String;
        long Long, DateTime;
        boolean Bool;
        float Float;
        double Double;
        byte[] ByteArray;
        /**
         * Arrays and objects nest by recursion: each ArrayProperty or ObjectProperty holds another
         * ValueObject, which may hold further lists.
         */
        ArrayList<ArrayProperty> ArrayProperties = new ArrayList<ArrayProperty>();
        ArrayList<ObjectProperty> ObjectProperties = new ArrayList<ObjectProperty>();

        /**
         * Writes all twelve fields in field-number order; the zero and null checks in FieldWriter
         * decide which of them actually appear.
         */
        void write(FieldWriter out) throws IOException {
            out.int32(1, ValueType);
            out.string(2, String);
            out.int32(3, Int32);
            out.uint32(4, UInt);
            out.int64(5, Long);
            out.bool(6, Bool);
            out.float_(7, Float);
            out.double_(8, Double);
            out.bytes(9, ByteArray);
            // DateTime uses the same int64 encoding as Long, so only the field number, 10 rather
            // than 5, tells them apart.
            out.int64(10, DateTime);
            out.messages(11, ArrayProperties);
            out.messages(12, ObjectProperties);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: ValueType = in.readInt32(); return true;
                case 2: String = in.readString(); return true;
                case 3: Int32 = in.readInt32(); return true;
                case 4: UInt = in.readUInt32(); return true;
                case 5: Long = in.readInt64(); return true;
                case 6: Bool = in.readBool(); return true;
                case 7: Float = in.readFloat(); return true;
                case 8: Double = in.readDouble(); return true;
                case 9: ByteArray = in.readBytes(); return true;
                case 10: DateTime = in.readInt64(); return true;
                // Repeated fields 11 and 12 append, so a value with n entries reads back as n list
                // items, in wire order.
                case 11: ArrayProperties.add(in.readMessage(new ArrayProperty())); return true;
                case 12: ObjectProperties.add(in.readMessage(new ObjectProperty())); return true;
            }
            return false;
        }
    }

    //------- gameRequestsSend

    static final int GAME_REQUESTS_SEND = 300;

    /**
     * A null requestData or requestRecipients list overwrites the default empty list and then
     * writes no entries for that field.
     */
    void gameRequestsSend(String requestType, ArrayList<KeyValuePair> requestData, ArrayList<String> requestRecipients,
                          Callback<GameRequestsSendOutput> callback) {
        GameRequestsSendArgs args = new GameRequestsSendArgs();
        args.RequestType = requestType;
        args.RequestData = requestData;
        args.RequestRecipients = requestRecipients;
        channel.call(GAME_REQUESTS_SEND, args, new GameRequestsSendOutput(), callback);
    }

    static class GameRequestsSendArgs extends MessageBase {
        String RequestType;
        ArrayList<KeyValuePair> RequestData = new ArrayList<KeyValuePair>();
        ArrayList<String> RequestRecipients = new ArrayList<String>();

        void write(FieldWriter out) throws IOException {
            out.string(1, RequestType);
            out.messages(2, RequestData);
            // strings() repeats field 3 once per entry and drops null entries, so ["a", null, "b"]
            // sends two recipients.
            out.strings(3, RequestRecipients);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: RequestType = in.readString(); return true;
                case 2: RequestData.add(in.readMessage(new KeyValuePair())); return true;
                case 3: RequestRecipients.add(in.readString()); return true;
            }
            return false;
        }
    }

    static class GameRequestsSendOutput extends MessageBase {
    }

    //------- gameRequestsRefresh

    static final int GAME_REQUESTS_REFRESH = 301;

    /**
     * Sends the given play codes as repeated field 1; the output's NewPlayCodes are the codes to
     * send with the next refresh.
     */
    void gameRequestsRefresh(ArrayList<String> playCodes, Callback<GameRequestsRefreshOutput> callback) {
        GameRequestsRefreshArgs args = new GameRequestsRefreshArgs();
        args.PlayCodes = playCodes;
        channel.call(GAME_REQUESTS_REFRESH, args, new GameRequestsRefreshOutput(), callback);
    }

    static class GameRequestsRefreshArgs extends MessageBase {
        ArrayList<String> PlayCodes = new ArrayList<String>();

        void write(FieldWriter out) throws IOException {
            // Each code is its own field-1 entry, so an empty or null list sends a message with no
            // fields at all.
            out.strings(1, PlayCodes);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: PlayCodes.add(in.readString()); return true;
            }
            return false;
        }
    }

    static class GameRequestsRefreshOutput extends MessageBase {
        ArrayList<WaitingGameRequest> Requests = new ArrayList<WaitingGameRequest>();
        /**
         * False is never on the wire, so an absent field reads as false; Requests and NewPlayCodes
         * stay empty when the reply carries none.
         */
        boolean MoreRequestsWaiting;
        ArrayList<String> NewPlayCodes = new ArrayList<String>();

        void write(FieldWriter out) throws IOException {
            out.messages(1, Requests);
            out.bool(2, MoreRequestsWaiting);
            out.strings(3, NewPlayCodes);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Requests.add(in.readMessage(new WaitingGameRequest())); return true;
                case 2: MoreRequestsWaiting = in.readBool(); return true;
                case 3: NewPlayCodes.add(in.readString()); return true;
            }
            return false;
        }
    }

    //------- gameRequestsDelete

    static final int GAME_REQUESTS_DELETE = 302;

    /**
     * Its output has the same Requests and MoreRequestsWaiting shape as a refresh, without play
     * codes.
     */
    void gameRequestsDelete(ArrayList<String> requestIds, Callback<GameRequestsDeleteOutput> callback) {
        GameRequestsDeleteArgs args = new GameRequestsDeleteArgs();
        args.RequestIds = requestIds;
        channel.call(GAME_REQUESTS_DELETE, args, new GameRequestsDeleteOutput(), callback);
    }

    static class GameRequestsDeleteArgs extends MessageBase {
        ArrayList<String> RequestIds = new ArrayList<String>();

        void write(FieldWriter out) throws IOException {
            // Ids are repeated field 1; a null list, or a null id inside it, adds nothing, so a
            // list of only nulls sends an empty request.
            out.strings(1, RequestIds);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: RequestIds.add(in.readString()); return true;
            }
            return false;
        }
    }

    static class GameRequestsDeleteOutput extends MessageBase {
        ArrayList<WaitingGameRequest> Requests = new ArrayList<WaitingGameRequest>();
        boolean MoreRequestsWaiting;

        void write(FieldWriter out) throws IOException {
            out.messages(1, Requests);
            out.bool(2, MoreRequestsWaiting);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Requests.add(in.readMessage(new WaitingGameRequest())); return true;
                case 2: MoreRequestsWaiting = in.readBool(); return true;
            }
            return false;
        }
    }

    /**
     * A game request waiting for its recipient; Created is in milliseconds since the epoch.
     */
    static class WaitingGameRequest extends MessageBase {
        String Id, Type, SenderUserId;
        long Created;
        /**
         * Each field-5 entry appends one pair, keeping the sender's order and any repeated keys.
         */
        ArrayList<KeyValuePair> Data = new ArrayList<KeyValuePair>();

        void write(FieldWriter out) throws IOException {
            out.string(1, Id);
            out.string(2, Type);
            out.string(3, SenderUserId);
            out.int64(4, Created);
            out.messages(5, Data);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Id = in.readString(); return true;
                case 2: Type = in.readString(); return true;
                case 3: SenderUserId = in.readString(); return true;
                case 4: Created = in.readInt64(); return true;
                case 5: Data.add(in.readMessage(new KeyValuePair())); return true;
            }
            return false;
        }
    }

    //------- createRoom

    static final int CREATE_ROOM = 200;

    /**
     * A null roomData writes no field 4, and visible or isDevRoom set to false send nothing,
     * reading back as false.
     */
    void createRoom(String roomId, String roomType, boolean visible, ArrayList<KeyValuePair> roomData,
                    boolean isDevRoom, Callback<CreateRoomOutput> callback) {
        CreateRoomArgs args = new CreateRoomArgs();
        args.RoomId = roomId;
        args.RoomType = roomType;
        args.Visible = visible;
        args.RoomData = roomData;
        args.IsDevRoom = isDevRoom;
        channel.call(CREATE_ROOM, args, new CreateRoomOutput(), callback);
    }

    /**
     * CreateJoinRoomArgs extends this class and relies on fields 1 to 5 being taken here, so its
     * own fields must use other numbers.
     */
    static class CreateRoomArgs extends MessageBase {
        String RoomId, RoomType;
        boolean Visible, IsDevRoom;
        ArrayList<KeyValuePair> RoomData = new ArrayList<KeyValuePair>();

        void write(FieldWriter out) throws IOException {
            out.string(1, RoomId);
            out.string(2, RoomType);
            out.bool(3, Visible);
            out.messages(4, RoomData);
            out.bool(5, IsDevRoom);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: RoomId = in.readString(); return true;
                case 2: RoomType = in.readString(); return true;
                case 3: Visible = in.readBool(); return true;
                case 4: RoomData.add(in.readMessage(new KeyValuePair())); return true;
                case 5: IsDevRoom = in.readBool(); return true;
            }
            return false;
        }
    }

    /**
     * Reads with an if instead of a switch, with the same effect: only field 1 is claimed, and any
     * other field is skipped.
     */
    static class CreateRoomOutput extends MessageBase {
        String RoomId;

        void write(FieldWriter out) throws IOException {
            out.string(1, RoomId);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            if (field != 1) return false;
            RoomId = in.readString();
            return true;
        }
    }

    //------- joinRoom

    static final int JOIN_ROOM = 201;

    /**
     * secondFlag is the flag Multiplayer passes after isDevRoom (always false there); it is sent as
     * given.
     */
    void joinRoom(String roomId, ArrayList<KeyValuePair> joinData, boolean isDevRoom, boolean secondFlag,
                  Callback<JoinRoomOutput> callback) {
        JoinRoomArgs args = new JoinRoomArgs();
        args.RoomId = roomId;
        args.JoinData = joinData;
        args.IsDevRoom = isDevRoom;
        args.SecondFlag = secondFlag;
        channel.call(JOIN_ROOM, args, new JoinRoomOutput(), callback);
    }

    static class JoinRoomArgs extends MessageBase {
        String RoomId;
        ArrayList<KeyValuePair> JoinData = new ArrayList<KeyValuePair>();
        boolean IsDevRoom, SecondFlag;

        void write(FieldWriter out) throws IOException {
            out.string(1, RoomId);
            out.messages(2, JoinData);
            out.bool(3, IsDevRoom);
            out.bool(4, SecondFlag);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: RoomId = in.readString(); return true;
                case 2: JoinData.add(in.readMessage(new KeyValuePair())); return true;
                case 3: IsDevRoom = in.readBool(); return true;
                case 4: SecondFlag = in.readBool(); return true;
            }
            return false;
        }
    }

    /**
     * Inside this class, the simple name ServerEndpoint resolves to the nested message type, not
     * to the public com.torsanex.ServerEndpoint class, and the same holds for RoomInfo.
     */
    static class JoinRoomOutput extends MessageBase {
        String JoinKey;
        ArrayList<ServerEndpoint> Endpoints = new ArrayList<ServerEndpoint>();

        void write(FieldWriter out) throws IOException {
            out.string(1, JoinKey);
            out.messages(2, Endpoints);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: JoinKey = in.readString(); return true;
                case 2: Endpoints.add(in.readMessage(new ServerEndpoint())); return true;
            }
            return false;
        }
    }

    //------- createJoinRoom

    static final int CREATE_JOIN_ROOM = 202;

    /**
     * The parameters come in a different order from the one the args are filled in; only the field
     * numbers matter on the wire.
     */
    void createJoinRoom(String roomId, String roomType, boolean visible, ArrayList<KeyValuePair> roomData,
                        ArrayList<KeyValuePair> joinData, boolean isDevRoom, boolean secondFlag,
                        Callback<CreateJoinRoomOutput> callback) {
        CreateJoinRoomArgs args = new CreateJoinRoomArgs();
        args.RoomId = roomId;
        args.RoomType = roomType;
        args.Visible = visible;
        args.RoomData = roomData;
        args.IsDevRoom = isDevRoom;
        args.JoinData = joinData;
        args.SecondFlag = secondFlag;
        channel.call(CREATE_JOIN_ROOM, args, new CreateJoinRoomOutput(), callback);
    }

    /**
     * The createRoom args, then those only a join needs.
     */
    static class CreateJoinRoomArgs extends CreateRoomArgs {
        /**
         * Fields 6 and 7 continue after the numbers 1 to 5 used by CreateRoomArgs.
         */
        ArrayList<KeyValuePair> JoinData = new ArrayList<KeyValuePair>();
        boolean SecondFlag;

        void write(FieldWriter out) throws IOException {
            // super.write runs first, so fields go out 1 through 7. Both the sizing pass and the
            // writing pass come through here, which keeps the computed size equal to what is
            // written.
            super.write(out);
            out.messages(6, JoinData);
            out.bool(7, SecondFlag);
        }
        /**
         * Claims 6 and 7 first, then defers to CreateRoomArgs, which claims 1 to 5 and returns
         * false for anything else so deserialize skips it.
         */
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 6: JoinData.add(in.readMessage(new KeyValuePair())); return true;
                case 7: SecondFlag = in.readBool(); return true;
            }
            return super.read(field, in);
        }
    }

    /**
     * Same fields and reading as JoinRoomOutput; only the type differs, so the callback has its
     * own output type.
     */
    static class CreateJoinRoomOutput extends JoinRoomOutput {
    }

    //------- listRooms

    static final int LIST_ROOMS = 203;

    /**
     * A resultOffset or resultLength of 0 is not written and reaches the server as an absent
     * field; a null searchCriteria sends no criteria.
     */
    void listRooms(String roomType, ArrayList<KeyValuePair> searchCriteria, int resultOffset, int resultLength,
                   boolean onlyDevRooms, Callback<ListRoomsOutput> callback) {
        ListRoomsArgs args = new ListRoomsArgs();
        args.RoomType = roomType;
        args.SearchCriteria = searchCriteria;
        args.ResultOffset = resultOffset;
        args.ResultLength = resultLength;
        args.OnlyDevRooms = onlyDevRooms;
        channel.call(LIST_ROOMS, args, new ListRoomsOutput(), callback);
    }

    static class ListRoomsArgs extends MessageBase {
        String RoomType;
        ArrayList<KeyValuePair> SearchCriteria = new ArrayList<KeyValuePair>();
        int ResultOffset, ResultLength;
        boolean OnlyDevRooms;

        void write(FieldWriter out) throws IOException {
            out.string(1, RoomType);
            out.messages(2, SearchCriteria);
            out.int32(3, ResultOffset);
            out.int32(4, ResultLength);
            out.bool(5, OnlyDevRooms);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: RoomType = in.readString(); return true;
                case 2: SearchCriteria.add(in.readMessage(new KeyValuePair())); return true;
                case 3: ResultOffset = in.readInt32(); return true;
                case 4: ResultLength = in.readInt32(); return true;
                case 5: OnlyDevRooms = in.readBool(); return true;
            }
            return false;
        }
    }

    static class ListRoomsOutput extends MessageBase {
        /**
         * Holds nested RoomInfo messages, whose RoomData is a list of pairs rather than the map
         * the public RoomInfo holds.
         */
        ArrayList<RoomInfo> Rooms = new ArrayList<RoomInfo>();

        void write(FieldWriter out) throws IOException {
            out.messages(1, Rooms);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            if (field != 1) return false;
            Rooms.add(in.readMessage(new RoomInfo()));
            return true;
        }
    }

    //------- shared messages

    static class ServerEndpoint extends MessageBase {
        /**
         * A Port of 0 is omitted and reads back as 0; a null Address is omitted and stays null.
         */
        String Address;
        int Port;

        void write(FieldWriter out) throws IOException {
            out.string(1, Address);
            out.int32(2, Port);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Address = in.readString(); return true;
                case 2: Port = in.readInt32(); return true;
            }
            return false;
        }
    }

    static class RoomInfo extends MessageBase {
        String Id, RoomType;
        int OnlineUsers;
        /**
         * Kept as repeated pairs in wire order, so duplicate keys survive here until something
         * turns them into a map.
         */
        ArrayList<KeyValuePair> RoomData = new ArrayList<KeyValuePair>();

        void write(FieldWriter out) throws IOException {
            out.string(1, Id);
            out.string(2, RoomType);
            out.int32(3, OnlineUsers);
            out.messages(4, RoomData);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Id = in.readString(); return true;
                case 2: RoomType = in.readString(); return true;
                case 3: OnlineUsers = in.readInt32(); return true;
                case 4: RoomData.add(in.readMessage(new KeyValuePair())); return true;
            }
            return false;
        }
    }

    /**
     * Carries the dictionaries these calls send as repeated pairs; nothing here checks for
     * duplicate keys or null values, and a null Key or Value is simply not written.
     */
    static class KeyValuePair extends MessageBase {
        String Key, Value;

        KeyValuePair() {
        }
        KeyValuePair(String key, String value) {
            Key = key;
            Value = value;
        }

        void write(FieldWriter out) throws IOException {
            out.string(1, Key);
            out.string(2, Value);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: Key = in.readString(); return true;
                case 2: Value = in.readString(); return true;
            }
            return false;
        }
    }

    /**
     * What the API answers instead of an output when a call fails.
     */
    static class Error extends MessageBase {
        /**
         * An ErrorCode of 0 is not written and reads back as 0; TorsaNexChannel maps this number
         * through ErrorCode.get.
         */
        int ErrorCode;
        String Message;

        void write(FieldWriter out) throws IOException {
            out.int32(1, ErrorCode);
            out.string(2, Message);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 1: ErrorCode = in.readInt32(); return true;
                case 2: Message = in.readString(); return true;
            }
            return false;
        }
    }

    //------- message plumbing

    /**
     * A message lists its fields once in write, which both sizes and serializes them, and takes
     * each field it knows in read; unknown fields are skipped.
     */
    static abstract class MessageBase implements _IProtobufMessage {
        /**
         * By default writes nothing, which gives an empty message of size 0.
         */
        void write(FieldWriter out) throws IOException {
        }
        /**
         * By default claims no field, so deserialize skips every field.
         */
        boolean read(int field, _ProtobufReader in) throws IOException {
            return false;
        }

        /**
         * Sizes the message by running write against a FieldWriter with no writer, which only adds
         * up byte counts; an IOException is rethrown unchecked because this method declares none.
         */
        public int calculateSize(Object userData) {
            FieldWriter sizer = new FieldWriter(null, userData);
            try {
                write(sizer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return sizer.size;
        }
        /**
         * Runs the same write list with a real writer, so the field order and the skipped defaults
         * match calculateSize, as long as write depends only on the message's own fields.
         */
        public void serialize(_ProtobufWriter writer, Object userData) throws IOException {
            write(new FieldWriter(writer, userData));
        }
        /**
         * Loops until readFieldNumber returns 0, which ends the message here. A field that read
         * claims is consumed by read itself, and any other is passed to skipField so the reader
         * stays aligned on the next tag.
         */
        public void deserialize(_ProtobufReader reader) throws IOException {
            int field;
            while ((field = reader.readFieldNumber()) != 0) {
                if (!read(field, reader)) {
                    reader.skipField();
                }
            }
        }
    }

    /**
     * Adds up each field's size, and writes it too when it has a writer. Null and zero values are
     * left out, as protobuf does with defaults.
     */
    static final class FieldWriter {
        /**
         * Null during the sizing pass; when set, each field is written right after it is counted.
         */
        private final _ProtobufWriter writer;
        /**
         * Handed on to nested message sizing and writing; FieldWriter itself never looks at it.
         */
        private final Object userData;
        /**
         * Running byte total; calculateSize returns it, and the writing pass adds to it without
         * anyone reading it.
         */
        int size;

        FieldWriter(_ProtobufWriter writer, Object userData) {
            this.writer = writer;
            this.userData = userData;
        }

        /**
         * Skips only null, so "" is still written as a tag plus an empty string and reads back as
         * "", not null.
         */
        void string(int field, String value) throws IOException {
            if (value == null) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getStringSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.LengthDelimited);
                writer.writeString(value);
            }
        }
        /**
         * Zero counts as the default and is dropped; int32(3, 0) adds nothing to size and writes
         * nothing.
         */
        void int32(int field, int value) throws IOException {
            if (value == 0) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getInt32Size(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Varint);
                writer.writeInt32(value);
            }
        }
        void bool(int field, boolean value) throws IOException {
            if (!value) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getBoolSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Varint);
                writer.writeBool(value);
            }
        }
        void int64(int field, long value) throws IOException {
            if (value == 0) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getInt64Size(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Varint);
                writer.writeInt64(value);
            }
        }
        void uint32(int field, int value) throws IOException {
            if (value == 0) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getUInt32Size(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Varint);
                writer.writeUInt32(value);
            }
        }
        /**
         * value == 0 also holds for -0.0f, so negative zero is dropped and reads back as 0.0,
         * while NaN is unequal to 0 and gets written. Floats use the Fixed32 wire type, where the
         * integer kinds use Varint.
         */
        void float_(int field, float value) throws IOException {
            if (value == 0) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getFloatSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Fixed32);
                writer.writeFloat(value);
            }
        }
        void double_(int field, double value) throws IOException {
            if (value == 0) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getDoubleSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.Fixed64);
                writer.writeDouble(value);
            }
        }
        /**
         * Drops null but writes an empty array, mirroring how string treats null and "".
         */
        void bytes(int field, byte[] value) throws IOException {
            if (value == null) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getBytesSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.LengthDelimited);
                writer.writeBytes(value);
            }
        }
        /**
         * Sizes the nested message with the same userData, then writes its tag and the message; a
         * null value drops the whole field.
         */
        void message(int field, _IProtobufMessage value) throws IOException {
            if (value == null) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getMessageSize(value, userData);
            if (writer != null) {
                writer.writeTag(field, _WireType.LengthDelimited);
                writer.writeMessage(value, userData);
            }
        }
        /**
         * Repeats the field once per element through string, so null elements drop out one by one;
         * ["a", null] emits field once.
         */
        void strings(int field, ArrayList<String> values) throws IOException {
            if (values == null) return;
            for (String value : values) {
                string(field, value);
            }
        }
        /**
         * Each element gets its own tag and length, the same layout that message() uses for one
         * value, with no packing of the list.
         */
        void messages(int field, ArrayList<? extends _IProtobufMessage> values) throws IOException {
            if (values == null) return;
            for (_IProtobufMessage value : values) {
                size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getMessageSize(value, userData);
                if (writer != null) {
                    writer.writeTag(field, _WireType.LengthDelimited);
                    writer.writeMessage(value, userData);
                }
            }
        }
    }
}

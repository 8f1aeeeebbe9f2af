package com.torsanex;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The API's methods as typed calls on a TorsaNexChannel. Each method is a method id, one small
 * method that fills its Args and calls the channel, and its Args/Output messages nested here; the
 * stand-in server dispatches on the same ids.
 */
class TorsaNexChannelGenerated {
    private final TorsaNexChannel channel;

    TorsaNexChannelGenerated(TorsaNexChannel channel) {
        this.channel = channel;
    }

    //------- connect

    static final int CONNECT = 10;

    void connect(String gameId, String connectionId, String userId, String auth, Callback<ConnectOutput> callback) {
        ConnectArgs args = new ConnectArgs();
        args.GameId = gameId;
        args.ConnectionId = connectionId;
        args.UserId = userId;
        args.Auth = auth;
        channel.call(CONNECT, args, new ConnectOutput(), callback);
    }

    static class ConnectArgs extends MessageBase {
        String GameId, ConnectionId, UserId, Auth;

        void write(FieldWriter out) throws IOException {
            out.string(1, GameId);
            out.string(2, ConnectionId);
            out.string(3, UserId);
            out.string(4, Auth);
        }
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
                case 5: Parameters.add(in.readMessage(new KeyValuePair())); return true;
            }
            return false;
        }
    }

    static class WriteErrorOutput extends MessageBase {
    }

    //------- createRoom

    static final int CREATE_ROOM = 200;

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
        ArrayList<KeyValuePair> JoinData = new ArrayList<KeyValuePair>();
        boolean SecondFlag;

        void write(FieldWriter out) throws IOException {
            super.write(out);
            out.messages(6, JoinData);
            out.bool(7, SecondFlag);
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            switch (field) {
                case 6: JoinData.add(in.readMessage(new KeyValuePair())); return true;
                case 7: SecondFlag = in.readBool(); return true;
            }
            return super.read(field, in);
        }
    }

    static class CreateJoinRoomOutput extends JoinRoomOutput {
    }

    //------- listRooms

    static final int LIST_ROOMS = 203;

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
        void write(FieldWriter out) throws IOException {
        }
        boolean read(int field, _ProtobufReader in) throws IOException {
            return false;
        }

        public int calculateSize(Object userData) {
            FieldWriter sizer = new FieldWriter(null, userData);
            try {
                write(sizer);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return sizer.size;
        }
        public void serialize(_ProtobufWriter writer, Object userData) throws IOException {
            write(new FieldWriter(writer, userData));
        }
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
        private final _ProtobufWriter writer;
        private final Object userData;
        int size;

        FieldWriter(_ProtobufWriter writer, Object userData) {
            this.writer = writer;
            this.userData = userData;
        }

        void string(int field, String value) throws IOException {
            if (value == null) return;
            size += _ProtobufSizeCalculator.getTagSize(field) + _ProtobufSizeCalculator.getStringSize(value);
            if (writer != null) {
                writer.writeTag(field, _WireType.LengthDelimited);
                writer.writeString(value);
            }
        }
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

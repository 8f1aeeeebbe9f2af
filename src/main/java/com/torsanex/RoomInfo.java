/*
 * Holds one room's listing in final public fields set once by the package-private constructor,
 * which keeps the given data map as is.
 */
package com.torsanex;

import java.util.Map;

/**
 * A room as listRooms finds it.
 */
public class RoomInfo {
    public final String id;
    public final String roomType;
    public final int onlineUsers;
    public final Map<String, String> roomData;

    RoomInfo(String id, String roomType, int onlineUsers, Map<String, String> roomData) {
        this.id = id;
        this.roomType = roomType;
        this.onlineUsers = onlineUsers;
        this.roomData = roomData;
    }
}

package com.torsanex;

import java.util.HashMap;

/**
 * Error codes with fixed numeric values. The numbers are not contiguous, for example 34 then 40.
 * Each constant's value must be unique for get to find it.
 */
public enum ErrorCode {
    /**
     * The method you called is not supported.
     */
    UnsupportedMethod(0),
    /**
     * A general error.
     */
    GeneralError(1),
    /**
     * An internal error.
     */
    InternalError(2),
    /**
     * You dont have permission to access this.
     */
    AccessDenied(3),
    /**
     * The server could not understand your message.
     */
    InvalidMessageFormat(4),
    /**
     * The server did not receive all the data it expected.
     */
    MissingValue(5),
    /**
     * This call requires a game code (gameId).
     */
    GameRequired(6),
    /**
     * The request to an external resource failed.
     */
    ExternalError(7),
    /**
     * An argument has a value outside a valid range.
     */
    ArgumentOutOfRange(8),
    /**
     * The game has been disabled.
     */
    GameDisabled(9),
    /**
     * The game could not be found.
     */
    UnknownGame(10),
    /**
     * The provided connection key was not found in the login system.
     */
    UnknownConnection(11),
    /**
     * Invalid login information
     */
    InvalidAuth(12),
    /**
     * No servers of the type you are trying to use are available right now.
     */
    NoServersAvailable(13),
    /**
     * Too much data was set as roomdata
     */
    RoomDataTooLarge(14),
    /**
     * A room with this id already exists in the roomlist.
     */
    RoomAlreadyExists(15),
    /**
     * The roomtype you are trying to use does not exist in the game
     */
    UnknownRoomType(16),
    /**
     * A room with the specified id could not be found.
     */
    UnknownRoom(17),
    /**
     * Room id was missing from your request.
     */
    MissingRoomId(18),
    /**
     * The room is full.
     */
    RoomIsFull(19),
    /**
     * The column is not a search column.
     */
    NotASearchColumn(20),
    /**
     * The quick connect method is not enabled
     */
    QuickConnectMethodNotEnabled(21),
    /**
     * The username/email/id/token you used could not be found.
     */
    UnknownUser(22),
    /**
     * The password you provided was not accepted.
     */
    InvalidPassword(23),
    /**
     * The registration data provided was not accepted.
     */
    InvalidRegistrationData(24),
    /**
     * Invalid key when accessing the database
     */
    InvalidBigDBKey(25),
    /**
     * Database object is too large
     */
    BigDBObjectTooLarge(26),
    /**
     * Database Object doesn't exist
     */
    BigDBObjectDoesNotExist(27),
    /**
     * Unknown or invalid table name
     */
    UnknownTable(28),
    /**
     * No such index
     */
    UnknownIndex(29),
    /**
     * Invalid index value
     */
    InvalidIndexValue(30),
    /**
     * Tried to write to the database without having removed the creator property (or set it to your UserId)
     */
    NotObjectCreator(31),
    /**
     * Tried to create a database object that already exists
     */
    KeyAlreadyUsed(32),
    /**
     * Database object version is stale (using optimistic locking)
     */
    StaleVersion(33),
    /**
     * Cannot create circular references inside database objects
     */
    CircularReference(34),
    /**
     * Heartbeat failed
     */
    HeartbeatFailed(40),
    /**
     * Invalid game code or error in username/password pair
     */
    InvalidGameCode(41),
    /**
     * Vault was not succesfully loaded
     */
    VaultNotLoaded(50),
    /**
     * Unknown provider name
     */
    UnknownPayVaultProvider(51),
    /**
     * This provider has not enabled the use of direct purchases
     */
    DirectPurchaseNotSupportedByProvider(52),
    /**
     * This provider has not enabled the use of buying coins
     */
    BuyingCoinsNotSupportedByProvider(54),
    /**
     * Not enough coins for this purchase
     */
    NotEnoughCoins(55),
    /**
     * The item you want to consume or spend is not in your vault
     */
    ItemNotInVault(56),
    /**
     * You didn't provide a valid combination of coins and/or items
     */
    InvalidPurchaseArguments(57),
    /**
     * Something went wrong when contacting your payment provider
     */
    InvalidPayVaultProviderSetup(58),
    /**
     * Unknown function call from PartnerPay
     */
    UnknownPartnerPayAction(70),
    /**
     * Invalid type
     */
    InvalidType(80),
    /**
     * Index out of bounds
     */
    IndexOutOfBounds(81),
    /**
     * Invalid identifier.
     */
    InvalidIdentifier(82),
    /**
     * Invalid argument.
     */
    InvalidArgument(83),
    /**
     * Logged out
     */
    LoggedOut(84),
    /**
     * Multiplayer segment error
     */
    InvalidSegment(90),
    /**
     * GameRequests not loaded
     */
    GameRequestsNotLoaded(100),
    /**
     * Achievements not loaded
     */
    AchievementsNotLoaded(110),
    /**
     * Unknown achievement
     */
    UnknownAchievement(111),
    /**
     * Notifications not loaded
     */
    NotificationsNotLoaded(120),
    /**
     * Invalid general notifications endpoint
     */
    InvalidNotificationsEndpoint(121),
    /**
     * Network issue
     */
    NetworkIssue(130),
    /**
     * Score not loaded
     */
    OneScoreNotLoaded(131),
    /**
     * Unable to connect to selected publishing network
     */
    PublishingNetworkNotAvailable(200),
    /**
     * Connection to publishing network not established
     */
    PublishingNetworkNotLoaded(201),
    /**
     * Dialog closed by the user
     */
    DialogClosed(301),
    AdTrackCheckCookie(302);

    public int value;
    /**
     * A reverse lookup from number to code, filled the first time get is called.
     */
    private static final HashMap<Integer, ErrorCode> errorCodes = new HashMap<Integer, ErrorCode>();

    /**
     * The number is fixed per constant and is the key used by get.
     */
    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * @param value value of the error
     * @return get the corresponding error code
     */
    public static ErrorCode get(int value) {
        // Filled lazily from all constants while the map is empty. After that the same map is
        // reused.
        if (errorCodes.isEmpty()) {
            for (ErrorCode code : ErrorCode.class.getEnumConstants()) {
                errorCodes.put(code.value, code);
            }
        }

        ErrorCode result = errorCodes.get(value);
        if (result == null) {
            // A number with no matching constant throws an unchecked exception rather than
            // returning null.
            throw new RuntimeException("Unknown ErrorCode: " + value);
        }

        return result;
    }
}

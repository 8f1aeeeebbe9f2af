package com.torsanex;

import java.util.Date;
import java.util.Map;

/**
 * Class representing a Game Request
 */
public class GameRequest {
	/**
	 * The request type of the received GameRequest.
	 */
	public String getType() { return this.type; }
	private String type;
	/**
	 * The id of the user that sent the request
	 */
	public String getSenderUserId() { return this.senderUserId; }
	private String senderUserId;
	/**
	 * The time the request was created
	 */
	public Date getCreated() { return this.created; }
	private Date created;
	/**
	 * A dictionary of string values
	 */
	public Map<String,String> getData() { return this.data; }
	private Map<String,String> data;
	/**
	 * The id of the request
	 */
	public String getId() { return this.id; }
	private String id;

    /**
     * Creates a request from its channel representation
     * @param from source
     */
    public GameRequest(TorsaNexChannelGenerated.WaitingGameRequest from) {
        this.id = from.Id;
        this.type = from.Type;
        this.senderUserId = from.SenderUserId;
        // Created arrives as a number and is wrapped with Date's millisecond-since-epoch
        // constructor, so the server value must be in milliseconds.
        this.created = new Date(from.Created);
        // The channel's data form is turned into a plain string map here, so callers never see
        // channel types.
        this.data = Converter.convert(from.Data);
    }
}

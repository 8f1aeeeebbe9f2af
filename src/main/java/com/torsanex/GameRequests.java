package com.torsanex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *  Interface for accessing Game Requests on TorsaNex (info about incoming requests).
 *
 *  The actual sending of requests is done via a WebUI from which you can customize the form design from.
 */
public class GameRequests
{
	//caches the waiting requests
	private GameRequest[] waitingRequests;

	//the channel we're using
	private TorsaNexChannelGenerated channel;

	//constructor
	GameRequests(TorsaNexChannelGenerated channel)
	{
		this.channel = channel;
	}

	/**
	 * Waiting requests, call {@link #refresh(Callback)} to get latest state
	 * @throws TorsaNexError if called before any call to {@link #refresh(Callback)}
	 */
	public GameRequest[] getWaitingRequests() throws TorsaNexError
	{
		if (waitingRequests == null) throw new TorsaNexError(ErrorCode.GameRequestsNotLoaded, "Cannot access requests before Refresh() has been called.");
		return waitingRequests;
	}

	/**
	 * Send a new GameRequest to a list of recipients
	 * The request type controls the request form used.
	 *
	 * @param requestType The identifier used for selecting the form design to use
	 * @param dataPacket An additional packet of data to append to the request
	 * @param recipientIds List of services provided recipients of the request, or null.
	 * @param callback Callback
	 */
	public void send(String requestType, Map<String,String> dataPacket, String[] recipientIds, final Callback<Void> callback)
	{
		// A copy is made only when recipients are given; null is passed on unchanged so the
		// channel can tell "no list" from an empty list.
		ArrayList<String> recipList = recipientIds != null ? new ArrayList<String>(Arrays.asList(recipientIds)) : null;
		channel.gameRequestsSend(requestType, Converter.convert(dataPacket), recipList,
				new Callback<TorsaNexChannelGenerated.GameRequestsSendOutput>()
		{
			@Override
			public void onSuccess(TorsaNexChannelGenerated.GameRequestsSendOutput output)
			{
				// The send output carries nothing the caller needs, so success is reported with a
				// null value.
				callback.onSuccess(null);
			}

			@Override
			public void onError(TorsaNexError error)
			{
				callback.onError(error);
			}
		});
	}

	/**
	 * Result of the send dialog.
	 */
	public static interface GameRequestSendDialogResult
	{
		/**
		 * List of services provided recipients of the request.
		 *
		 * @return The array with recipients
		 */
		public String[] getRecipients();
	}

	/**
	 * Send game request by asking the user for what friends to send to.
	 *
	 * @param activity The activity the dialog is shown from
	 * @param requestType The identifier used for selecting the form design to use
	 * @param dataPacket An additional packet of data to append to the request
	 * @param callback Callback
	 */
	public void showSendDialog(Activity activity, String requestType, Map<String,String> dataPacket, final Callback<GameRequestSendDialogResult> callback)
	{
		Map<String,String>args = new HashMap<String,String>();
		args.put("requestType", requestType);
		// The data packet travels to the dialog as one encoded string under "requestData",
		// alongside the request type.
		args.put("requestData", StringForm.encodeStringDictionary(dataPacket));
		// The dialog is opened with the channel's current token, so it acts as the same user as
		// this client.
		WebViewDialogBox.show(activity, "sendgamerequest", args, channel.getToken(), new Callback<Map<String,String>>()
		{
			@Override
			public void onSuccess(final Map<String,String> result)
			{
				// Unlike send, refresh and delete, this method accepts a null callback and simply
				// drops the result.
				if (callback != null)
				{
					callback.onSuccess(new GameRequestSendDialogResult()
					{
						@Override
						public String[] getRecipients()
						{
							// When the dialog returns no "recipients" entry the result is an empty
							// array, never null.
							if (result.containsKey("recipients"))
							{
								return StringForm.decodeStringArray(result.get("recipients"));
							}
							return new String[]{};
						}
					});
				}
			}

			@Override
			public void onError(TorsaNexError error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Check for new received game requests.
	 *
	 * @param callback Callback
	 */
	public void refresh(final Callback<Void> callback)
	{
		// The stored play codes go up with the refresh request, and the codes returned replace
		// them before the cache is rebuilt.
		channel.gameRequestsRefresh(PlayCodes.getInstance().getPlayCodes(),
                new Callback<TorsaNexChannelGenerated.GameRequestsRefreshOutput>()
		{
			@Override
			public void onSuccess(
					TorsaNexChannelGenerated.GameRequestsRefreshOutput output)
			{
				PlayCodes.getInstance().setPlayCodes(output.NewPlayCodes);
				// MoreRequestsWaiting is passed along but read does not use it; the cache only
				// holds what this response carried.
				read(output.Requests, output.MoreRequestsWaiting);
				callback.onSuccess(null);
			}

			@Override
			public void onError(TorsaNexError error)
			{
				callback.onError(error);
			}
		});
	}

	/**
	 * Delete the game requests referenced in the request array
	 *
	 * @param request array of the requests to delete
	 * @param callback Callback
	 */
	public void delete(GameRequest[] request, final Callback<Void> callback)
	{
		// Only the ids of the given requests are sent; a null array deletes nothing.
		channel.gameRequestsDelete(convert(request),
                new Callback<TorsaNexChannelGenerated.GameRequestsDeleteOutput>()
		{
			@Override
			public void onSuccess(TorsaNexChannelGenerated.GameRequestsDeleteOutput output)
			{
				// The delete response carries the remaining waiting requests, so the cache is
				// replaced without a separate refresh.
				read(output.Requests, output.MoreRequestsWaiting);
				callback.onSuccess(null);
			}

			@Override
			public void onError(TorsaNexError error)
			{
				callback.onError(error);
			}
		});
	}

	// collects the ids of the given requests
	private ArrayList<String> convert(GameRequest[] requests)
	{
		ArrayList<String>values = new ArrayList<String>();
		if (requests != null)
		{
			for (GameRequest r : requests)
			{
				values.add(r.getId());
			}
		}
		return values;
	}

	// replaces the cached waiting requests with the received ones
	private boolean read(ArrayList<TorsaNexChannelGenerated.WaitingGameRequest> requests, boolean moreWaiting)
	{
        // A null list still yields an empty array, so after any successful refresh or delete
        // getWaitingRequests no longer throws.
        GameRequest[] newWaitingRequests = new GameRequest[requests != null ? requests.size() : 0];
        
        boolean changed = false;
        if (requests != null)
        {
            for (int i = 0; i != requests.size(); i++)
            {
                TorsaNexChannelGenerated.WaitingGameRequest item = requests.get(i);
                newWaitingRequests[i] = new GameRequest(item);
                
                // Once changed is true the id comparison is skipped for the rest of the items.
                if (changed == false)
                {
                    //check if the id is already among the cached requests
                    if (waitingRequests != null)
                    {
                        for (GameRequest r : waitingRequests)
                        {
                            // Changed becomes true when an incoming id is already in the old
                            // cache, not when a new one appears; callers get this value but none
                            // use it here.
                            if (r.getId().equals(item.Id))
                            {
                                changed = true;	
                            }
                        }
                    }
                }
            }
        }

        // The whole cache is swapped at once, so requests missing from the response drop out.
        waitingRequests = newWaitingRequests;
        return changed;
	}
}

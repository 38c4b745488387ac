/*
 * One vote entry of type, name and count, built from a JSON object or from plain values, and
 * written back out as a one-element JSON array under the same three keys.
 */
package net.zenvotro.winbase.protocol.datemodel;

import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem
{
	private static final String TAG = VoteItem.class.getSimpleName();
	public static final String SVOTE_TYPE = "type";
	public static final String SVOTE_NAME = "name";
	public static final String SVOTE_NUM = "num";

	private String mType;
	private String mName;
	private int mNum;

	public VoteItem()
	{

	}
	
	/**
	 * Only keys that are present are read, so a missing num stays 0. A JSONException partway keeps
	 * the fields read so far and is only logged.
	 */
	public VoteItem(JSONObject vote) {
		super();
		if (vote != null) {
			try {
				if(vote.has(SVOTE_TYPE)) {
					mType = vote.getString(SVOTE_TYPE);
				}
				if(vote.has(SVOTE_NAME)) {
					mName = vote.getString(SVOTE_NAME);
				}
				if(vote.has(SVOTE_NUM)) {
					mNum = vote.getInt(SVOTE_NUM);
				}
			} catch (JSONException e) {
				WinLog.e(TAG, e.getMessage());
			}
		}
	}
	
	public VoteItem(String type, String name, int num)
	{
		mType = type;
		mName = name;
		mNum = num;

	}

	public void setType(String type)
	{
		mType = type;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public void setNum(int num)
	{
		mNum = num;
	}

	/**
	 * A null type or name is left out, while num is always written. For example, type "a" with num
	 * 3 gives [{"type":"a","num":3}].
	 */
	public JSONArray getJson()
	{
		JSONArray jsonVote = new JSONArray();
		JSONObject json = new JSONObject();

		try
		{
			if (mType != null)
			{
				json.put(SVOTE_TYPE, mType);
			}

			if (mName != null)
			{
				json.put(SVOTE_NAME, mName);
			}

			json.put(SVOTE_NUM, mNum);
		}
		catch (JSONException e)
		{
			WinLog.e(TAG, e.getMessage());
		}
		jsonVote.put(json);

		return jsonVote;
	}

	public String getType()
	{
		return mType;
	}

	public String getName()
	{
		return mName;
	}

	public int getNum()
	{
		return mNum;
	}

}

/*
 * Requests one page of votes for an item and keeps the parsed answer. getRequestInfo builds the
 * query, onResult fills the vote list and the total, and the getters read them afterwards. The
 * list is emptied on every answer, so it only ever holds the latest page.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 387: the votes of a downloaded content item. Sends {"itemid", "page"}; the answer is
 * {"total": N, "votes": [{"type", "name", "num"}]}.
 */
public class WinProtocol387 extends WinProtocolBase {

    private final String mItemId;
    private final String mPage;
    private final List<VoteItem> mVoteItems = new ArrayList<VoteItem>();
    /**
     * Total count from the last answer that parsed; an error answer leaves the earlier value in
     * place.
     */
    private int mTotalRecord;

    public WinProtocol387(Context context, String itemId, String page) {
        super(context);
        PROTOCOL_ID = 387;
        mItemId = itemId;
        mPage = page;
    }

    @Override
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null item id or page is left out of
            // the request.
            obj.put("itemid", mItemId);
            obj.put("page", mPage);
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int type, Response response, String message) {
        // Cleared before the error check, so a failed answer leaves the list empty rather than
        // showing the previous page.
        mVoteItems.clear();
        if (response.mError != 0 || response.mContent == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(response.mContent);
            mTotalRecord = obj.optInt("total");
            JSONArray votes = obj.optJSONArray("votes");
            // A missing votes array leaves the list empty. For {"total": 25, "votes": [a, b]} the
            // total is 25 and the list holds two items.
            for (int i = 0; votes != null && i < votes.length(); i++) {
                mVoteItems.add(new VoteItem(votes.getJSONObject(i)));
            }
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        }
    }

    public List<VoteItem> getVoteItems() {
        return mVoteItems;
    }

    public int getTotalRecord() {
        return mTotalRecord;
    }
}

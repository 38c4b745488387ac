/*
 * Represents a node of a resource tree, identified by its treecode and parent treecode. Each node
 * bundles a title, an action, a parameter block, a data record and its child nodes. It is built
 * recursively from JSON, collecting filter strings from its data and every descendant and storing
 * them in shared preferences for nodes whose parent is ROOT_NODE. It can also be loaded from
 * "res_main" by treecode. saveResourceObjToDB runs in a transaction and picks update when the
 * treecode pair already exists, insert otherwise; both paths write the parts first, put their ids
 * in the node's row, and save each child.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class ResourceObject extends ResourceObjBase {

	private static final String FC_CODE = "fc";
	private static final String FV_CODE = "fv";
	private static final String TREECODE = "treecode";
	private static final String PTREECODE = "ptreecode";
	private static final String ITEMS = "items";
	private static final String TITLE = "title";
	private static final String CACHE = "cache";
	private static final String ACTION = "action";
	private static final String PARAM = "param";
	
	public static final String TAG = "ResourceObject";
	public static final boolean DEBUG = true;
	
	private String mFCCode;
	private String mFVCode;
	private String mTreeCode;
	private String mParentTreeCode;
	private ResourceObjTitle mTitle;
	private ResourceObjAction mAction;
	private ResourceObjParameter mParam;
	private ResourceObjData mResData;
	/**
	 * isLocalCacheFirst returns false only when this value is "1" or the debug flag is set.
	 */
	private String mCache = "0";
	private long mResDataId;
	private long mActionId;
	private long mTitleId;
	private long mParaId;
	private String mFilter;
	/**
	 * Stays -1 until a title owns this object. insert writes it as ptitle_id even when it is still
	 * -1.
	 */
	private long mParTitleId = -1;
	protected void setParTitleId(long id) {
		mParTitleId = id;
	}
	protected long getParTitleId() {
		return mParTitleId;
	}
	
	/**
	 * 0 means the object is not a title side item. Update writes ptitle_type only when the value
	 * is not 0.
	 */
	private int mParTitleType = 0;
	protected void setParTitleType(int type) {
		mParTitleType = type;
	}
	protected int getParTitleType() {
		return mParTitleType;
	}
	
	private ArrayList<ResourceObject> mChilds = new ArrayList<ResourceObject>();
	
	public ResourceObject(Context context, JSONObject object) {
		super(context);
		// Starts empty so that addFilter can append to it and run its contains check.
		mFilter = new String();
		try {
			if (object.has(FC_CODE)) mFCCode = object.getString(FC_CODE);
			if (object.has(FV_CODE)) mFVCode = object.getString(FV_CODE);
			if (object.has(TITLE)) {
				final JSONObject titleObj = object.getJSONObject(TITLE);
				mTitle = new ResourceObjTitle(titleObj, mContext);
			}
			if (object.has(ACTION)) {
				final JSONObject actionObj = object.getJSONObject(ACTION);
				mAction = new ResourceObjAction(actionObj, mContext);
			}
			if (object.has(CACHE)) mCache = object.getString(CACHE);

			// The data record is always built from the whole object. Its filter is merged before
			// any child's filter.
			mResData = new ResourceObjData(object, mContext);
			addFilter(mResData.getFilter());
			
			if (object.has(PARAM)) {
				final JSONObject paramObj = object.getJSONObject(PARAM);
				mParam = new ResourceObjParameter(paramObj, mContext);
			}
			if (object.has(PTREECODE)) mParentTreeCode = object.getString(PTREECODE);
			if (object.has(TREECODE)) mTreeCode = object.getString(TREECODE);

			if (object.has(ITEMS)) {
				final JSONArray itemsArray = object.getJSONArray(ITEMS);
				for (int i=0;i<itemsArray.length();i++) {
					final ResourceObject resObj = new ResourceObject(mContext, (JSONObject)itemsArray.get(i));
					mChilds.add(resObj);
					// Merges the child's accumulated filter, so each node ends up carrying its
					// whole subtree's filters. Example: own "A", child "B", grandchild "A" gives
					// "AB".
					addFilter(resObj.mFilter);
				}
			}
			
			// Only nodes whose parent treecode equals ROOT_NODE store their filter, keyed by their
			// own treecode.
			if (ROOT_NODE.equals(mParentTreeCode)) {
				
				LOG.D(TAG, "filter for treecode " + mTreeCode + " with child is: " + mFilter);
				UtilsSharedPreference.setStringValue(context, mTreeCode, mFilter);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads this node and its direct children. Each child is built with initchilds false, so its
	 * own children are not loaded.
	 */
	public ResourceObject(String treecode, Context context) {
		super(context);
		final Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
		Cursor2Object(cursor, true);
	}
	
	private ResourceObject(String treecode, Context context, boolean initchilds) {
		super(context);
		final Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
		Cursor2Object(cursor, initchilds);
	}
	
	public ResourceObject(String treecode, String parenttreecode, Context context) {
		super(context);
		final Cursor cursor = mResourceDBOperator.getResourceObject(treecode, parenttreecode);
		Cursor2Object(cursor, true);
	}
	
	/**
	 * Reads only the first row. Title, action, data and parameter are each reloaded by the id
	 * stored in that row. Children are loaded only when a row exists and initchilds is true.
	 */
	private void Cursor2Object(Cursor cursor, boolean initchilds) {
		if (cursor != null) {
			if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			mFCCode = cursor.getString(cursor.getColumnIndex("fc_code"));
			mFVCode = cursor.getString(cursor.getColumnIndex("fv_code"));
			mParentTreeCode = cursor.getString(cursor.getColumnIndex("ptreecode"));
			mTreeCode = cursor.getString(cursor.getColumnIndex("treecode"));
			mCache = cursor.getString(cursor.getColumnIndex("cache"));
			
			int titleid = cursor.getInt(cursor.getColumnIndex("title_id"));
			mTitle = new ResourceObjTitle(titleid, mContext);
			mTitleId = titleid;
			
			int actionid = cursor.getInt(cursor.getColumnIndex("action_id"));
			mAction = new ResourceObjAction(actionid, mContext);
			mActionId = actionid;
			
			int dataid = cursor.getInt(cursor.getColumnIndex("res_id"));
			mResData = new ResourceObjData(dataid, mContext);
			mResDataId = dataid;
			
			int paraid = cursor.getInt(cursor.getColumnIndex("para_id"));
			mParam = new ResourceObjParameter(paraid, mContext);
			mParaId = paraid;
			}
			
			if (initchilds && cursor.getCount() > 0) {
				initAllChilds();
			}
			cursor.close();
		}
	}
	
	/**
	 * Adds one child for every row that getResourceAllChild returns for mTreeCode.
	 */
	private void initAllChilds() {
		Cursor cursor = mResourceDBOperator.getResourceAllChild(mTreeCode);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final String childtreecode = cursor.getString(cursor.getColumnIndex("treecode"));
					mChilds.add(new ResourceObject(childtreecode, mContext, false));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Appends with no separator. Null, empty, or already-contained strings are skipped. Example:
	 * with mFilter "abc", adding "bc" changes nothing, while adding "d" gives "abcd".
	 */
	private void addFilter(String filter) {
		if (filter != null && !mFilter.contains(filter) 
				&& !filter.equals("")) {
			StringBuilder sb = new StringBuilder(mFilter);
			sb.append(filter);
			mFilter = sb.toString();
		}
	}
	
	public String getAllChildsFilter() {
		return mFilter;
	}
	
	// Reports true once the transaction is committed; the computed result is only returned on failure.
	public boolean saveResourceObjToDB() {
		boolean result = false;
		mResourceDBOperator.beginTransaction();
		try {
			long resultcode;
			// Chooses update when the (treecode, ptreecode) pair already exists in res_main,
			// insert otherwise.
			if (isCached()) {
				resultcode = updateResourceObjToDB();
				result = (resultcode==1)?true:false;
			} else {
				resultcode = insertResourceObjToDB();
				result = resultcode==1?false:true;
			}
			mResourceDBOperator.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			LOG.D(TAG, e.toString());
		} finally {
			mResourceDBOperator.endTransaction();
		}
		
		return result;
	}
	
	public boolean isCached() {
		return mResourceDBOperator.isExisted("res_main", mTreeCode, mParentTreeCode);
	}
	
	/**
	 * Re-reads the part ids by treecode alone. When no row matches, the ids keep their earlier
	 * values.
	 */
	private void setIds() {
		final Cursor cursor = mResourceDBOperator.getResourceObject(mTreeCode);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				mTitleId = cursor.getInt(cursor.getColumnIndex("title_id"));
				mActionId = cursor.getInt(cursor.getColumnIndex("action_id"));
				mResDataId = cursor.getInt(cursor.getColumnIndex("res_id"));
				mParaId = cursor.getInt(cursor.getColumnIndex("para_id"));
			}
			cursor.close();
		}
	}
	
	/**
	 * Each part is updated against its stored id. A returned value above 1 is written as the new
	 * id, while 1 or less leaves the column as stored. Example: title id 7 is missing from
	 * res_title, the insert fallback returns 12, and title_id becomes 12. Children are saved
	 * before this row.
	 */
	public long updateResourceObjToDB() {
		setIds();
		ContentValues cv = new ContentValues();
		cv.put("fc_code", mFCCode);
		cv.put("fv_code", mFVCode);
		cv.put("treecode", mTreeCode);
		cv.put("ptreecode", mParentTreeCode);
		cv.put("cache", mCache);
		if (mParTitleType != 0) {
			cv.put("ptitle_type", mParTitleType);
		}
		if (mAction != null) {
			long updatedaction = mAction.updateResourceActionToDB(mActionId);
			if (updatedaction > 1) {
				cv.put("action_id", updatedaction);
			}
		}
		if (mTitle != null) {
			long updatedtitle = mTitle.updateResourceTitleToDB(mTitleId);
			if (updatedtitle > 1) {
				cv.put("title_id", updatedtitle);
			}
		}
		if (mResData != null) {
			long updateddata = mResData.updateResourceDataToDB(mResDataId);
			if (updateddata > 1) {
				cv.put("res_id", updateddata);
			}
		}
		if (mParam != null) {
			long updatepara = mParam.updateResourceObjParaToDB(mParaId);
			if (updatepara > 1) {
				cv.put("para_id", updatepara);
			}
		}
		if (mChilds != null) {
			for (ResourceObject obj : mChilds) {
				obj.saveResourceObjToDB();
			}
		}
		
		// Matches the row by both treecode and parent treecode.
		return mResourceDBOperator.updateResourcObject(cv, mTreeCode, mParentTreeCode);
			
	}
	
	/**
	 * Parts are inserted first so their new ids can go into this row. mResData must be non-null:
	 * the JSON constructor always sets it, and the cursor path sets it only when a row was found.
	 */
	public long insertResourceObjToDB() {		
		ContentValues cv = new ContentValues();
		cv.put("fc_code", mFCCode);
		cv.put("fv_code", mFVCode);
		cv.put("treecode", mTreeCode);
		cv.put("ptitle_id", mParTitleId);
		cv.put("ptreecode", mParentTreeCode);
		cv.put("cache", mCache);
		cv.put("ptitle_type", mParTitleType);
		if (mAction != null) {
			cv.put("action_id", mAction.insertResourceActionToDB());
		}
		if (mTitle != null) {
			cv.put("title_id", mTitle.insertResourceTitleToDB());
		}
		if (mParam != null) {
			cv.put("para_id", mParam.insertResourceObjParaToDB());
		}
		cv.put("res_id", mResData.insertResourceDataToDB());
		if (mChilds != null) {
			for (ResourceObject obj : mChilds) {
				obj.saveResourceObjToDB();
			}
		}
		LOG.D(TAG, "insert resource object, tree code is:" + mTreeCode);
		return mResourceDBOperator.insertResourceObject(cv);
	}
	
	public ResourceObjAction getAction() {
		return mAction;
	}
	
	public ResourceObjParameter getParam() {
		return mParam;
	}
	
	public ResourceObjTitle getTitle() {
		return mTitle;
	}
	
	public ResourceObjData getResData() {
		return mResData;
	}
	
	public ArrayList<ResourceObject> getAllChilds() {
		return mChilds;
	}
	
	public ResourceObject getChild(int index) {
		// Returns null for an empty list or an index at or past the end.
		return (mChilds.size()==0 || index>=mChilds.size())?null:mChilds.get(index);
	}
	
	public String getTreeCode() {
		return mTreeCode;
	}
	
	public String getParentTreeCode() {
		return mParentTreeCode;
	}
	
	public void setParentTreeCode(String parentTreecode) {
		mParentTreeCode = parentTreecode;
	}
	
	public String getFCCode() {
		return mFCCode;
	}
	
	public String getFVCode() {
		return mFVCode;
	}
	
	public String getCache() {
		return mCache;
	}
	
	/**
	 * When the shared debug flag is "1", the cache value is treated as "1" and the method returns
	 * false. Otherwise it returns true unless mCache is "1". Example: cache "0" with no flag
	 * returns true.
	 */
	public boolean isLocalCacheFirst() {
		String cache = "1".equals(WinBaseShared.getShared(WinCRMApp.getApplication(), "wincrm_debug_flag"))
				? "1" : getCache();
		return !"1".equals(cache);
	}
	
}

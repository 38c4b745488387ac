/*
 * Models a title bar: a left part with a name and an action number, a center title, a right name,
 * and two lists of ResourceObject items for the left and right sides. An instance is built from
 * JSON or from a "res_title" row by id; in the second case the side items are reloaded by title id
 * and side type. Inserting writes the title row first and then each side object, tagged with the
 * new id and its side type. Updating saves the side objects and then the row, or falls back to
 * inserting when the id is not stored. ResourceObject calls these protected writers while saving
 * its own row.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceObjTitle extends ResourceObjBase {

	private static final String LEFT = "left";
	private static final String RIGHT = "right";
	private static final String NAME = "name";
	private static final String ITEMS = "items";
	private static final String TYPE = "type";
	
	/**
	 * Side types are stored as ptitle_type on the side items. ResourceObject writes ptitle_type on
	 * update only when the value is not NONE (0).
	 */
	public static final int TITLE_TYPE_NONE = 0;
	public static final int TITLE_TYPE_LEFT = 1;
	public static final int TITLE_TYPE_RIGHT = 2;
	
	public static final int LEFT_ACTION_HOME = 0;
	public static final int LEFT_ACTION_BACK = 1;
	public static final int LEFT_ACTION_ITEMS = 2;
	public static final int LEFT_ACTION_JUMP = 3;
	public static final int LEFT_ACTION_TABS = 4;
	
	private TitleObject mLeftObj;
	private TitleObject mCenterObj;
	private String mTitle;
	private String mRightName;
	private ArrayList<ResourceObject> mRightObj;
	private ArrayList<ResourceObject> mLeftObjs;
	
	/**
	 * mId is not set here, so it keeps whatever ResourceObjBase gives it until the title is
	 * inserted. A JSONException stops parsing and keeps the fields set so far.
	 */
	public ResourceObjTitle(final JSONObject object, Context context) {
		super(context);
		mRightObj = new ArrayList<ResourceObject>();
		mLeftObjs = new ArrayList<ResourceObject>();
		try {
			if (object.has(LEFT)) {
				final JSONObject leftObj = object.getJSONObject(LEFT);
				mLeftObj = new TitleObject(leftObj);
				// An "items" value that is literally the string "[]" is skipped before being read
				// as an array.
				if (leftObj.has(ITEMS) && !leftObj.getString(ITEMS).equals("[]")) {
					final JSONArray itemsArray = leftObj.getJSONArray(ITEMS);
					for (int i=0;i<itemsArray.length();i++) {
						mLeftObjs.add(new ResourceObject(mContext, (JSONObject)itemsArray.get(i)));
					}		
				}
				
			}
			if (object.has(NAME)) {
				mTitle = object.getString(NAME);
			}
			if (object.has(RIGHT)) {
				final JSONObject rightobj = object.getJSONObject(RIGHT);
				if (rightobj.has(NAME)) {
					mRightName = rightobj.getString(NAME);
				}
				if (rightobj.has(ITEMS) && !rightobj.getString(ITEMS).equals("[]")) {
					final JSONArray itemsArray = rightobj.getJSONArray(ITEMS);
					for (int i=0;i<itemsArray.length();i++) {
						mRightObj.add(new ResourceObject(mContext, (JSONObject)itemsArray.get(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mId is set to the requested id first, so it stays even when no row is found. The stored _id
	 * then replaces it.
	 */
	public ResourceObjTitle(int titleid, Context context) {
		super(context);
		mId = titleid;
		mRightObj = new ArrayList<ResourceObject>();
		mLeftObjs = new ArrayList<ResourceObject>();
		final Cursor cursor = mResourceDBOperator.getTitle(titleid);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				mId = cursor.getLong(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("left_title"));
				int actionid = cursor.getInt(cursor.getColumnIndex("left_action_id"));
				mLeftObj = new TitleObject(title, getActionById(actionid));
				mTitle = cursor.getString(cursor.getColumnIndex("center_title"));
				mRightName = cursor.getString(cursor.getColumnIndex("right_title"));
				// Both loaders query by mId, which must already hold the row's id at this point.
				loadRightObjects();
				loadLeftObjects();
			}
			cursor.close();
		}
	}
	
	/**
	 * Appends one ResourceObject per stored right-side row, each rebuilt by its treecode, which
	 * also loads that object's own title, parts and children. The list is not cleared first, so a
	 * second call appends the same objects again.
	 */
	public void loadRightObjects() {
		final Cursor cursor = mResourceDBOperator.getResourceObject(mId, TITLE_TYPE_RIGHT);
		ResourceObject resobj = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					final String treecode = cursor.getString(cursor.getColumnIndex("treecode"));
					resobj = new ResourceObject(treecode, mContext);
					resobj.setParTitleId(mId);
					mRightObj.add(resobj);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}
	
	public void loadLeftObjects() {
		final Cursor cursor = mResourceDBOperator.getResourceObject(mId, TITLE_TYPE_LEFT);
		ResourceObject resobj = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					final String treecode = cursor.getString(cursor.getColumnIndex("treecode"));
					resobj = new ResourceObject(treecode, mContext);
					resobj.setParTitleId(mId);
					mLeftObjs.add(resobj);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Passes the stored number through unchanged.
	 */
	private int getActionById(int actionid) {
		return actionid;
	}
	
	/**
	 * Returns the new row id from insertTitle.
	 */
	protected long insertResourceTitleToDB() {
		mId = mResourceDBOperator.insertTitle(putDataToValue());
		// Side objects are written only when the new title id is above 0. Otherwise the id is
		// returned without them.
		if (mId > 0) {
			for (ResourceObject obj : mRightObj) {
				obj.setParTitleId(mId);
				obj.setParTitleType(TITLE_TYPE_RIGHT);
				obj.insertResourceObjToDB();
			}
			for (ResourceObject obj : mLeftObjs) {
				obj.setParTitleId(mId);
				obj.setParTitleType(TITLE_TYPE_LEFT);
				obj.insertResourceObjToDB();
			}
		}
		return mId;
	}
	
	/**
	 * Left fields are added only when a left part exists, and right_title only when it is
	 * non-null. center_title is always put, even when null.
	 */
	private ContentValues putDataToValue() {
		ContentValues cv = new ContentValues();
		if (mLeftObj != null) {
			cv.put("left_title", mLeftObj.mName);
			cv.put("left_action_id", mLeftObj.mAction);
		}
		cv.put("center_title", mTitle);
		if (mRightName != null) {
			cv.put("right_title", mRightName);
		}
		
		if (mRightObj != null) {
			
		}
		
		return cv;
	}
	
	/**
	 * Returns the result of updateTitle when the id exists in "res_title", otherwise the new id
	 * from insertResourceTitleToDB; -1 is only the starting value. The side items are saved before
	 * the title row is updated.
	 */
	protected long updateResourceTitleToDB(long titleid) {
		long result = -1;
		if (mResourceDBOperator.isExistedById("res_title", titleid)) {
			// Side objects are tagged with the stored title's id; those not stored yet are inserted.
			mId = titleid;
			for (ResourceObject obj : mRightObj) {
				obj.setParTitleId(mId);
				obj.setParTitleType(TITLE_TYPE_RIGHT);
				obj.saveResourceObjToDB();
			}
			for (ResourceObject obj : mLeftObjs) {
				obj.setParTitleId(mId);
				obj.setParTitleType(TITLE_TYPE_LEFT);
				obj.saveResourceObjToDB();
			}
			result = mResourceDBOperator.updateTitle(putDataToValue(), titleid);
		} else {
			result = insertResourceTitleToDB();
		}
		
		return result;
	}
	
	public long getTitleId() {
		return mId;
	}
	
	/**
	 * Needs mLeftObj, which is null when the JSON had no "left" key or the id constructor found no
	 * row.
	 */
	public String getLeftTitle() {
		return mLeftObj.mName;
	}
	
	public String getCenterTitle() {
		return mTitle;
	}
	
	public int getLeftAction() {
		return mLeftObj.mAction;
	}
	
	public ArrayList<ResourceObject> getLeftObjs() {
		return mLeftObjs;
	}
	
	public int getCenterAction() {
		return mCenterObj.mAction;
	}
	
	public String getRightTitle() {
		return mRightName;
	}
	
	public ArrayList<ResourceObject> getRightObjs() {
		return mRightObj;
	}
	
	/**
	 * Holds the left or center part: a display name and an action number.
	 */
	public class TitleObject {
		int mAction;
		String mName;
		
		public TitleObject(String name, int action) {
			mAction = -1;
			mName = name;
			mAction = action;
		}
		/**
		 * The action stays -1 when "type" is absent or cannot be read as an int.
		 */
		public TitleObject(final JSONObject obj) {
			this.mAction = -1;
			try {
				if (obj.has(TYPE)) mAction = obj.getInt(TYPE);
				if (obj.has(NAME)) mName = obj.getString(NAME);
			} catch (Exception e) {
				
			}
		}
	}
}

/*
 * Holds a resource's parameter block. The JSON text is kept as-is in mContent, and its "format"
 * array is parsed into a list of ParaElement key maps. An instance is built either from a JSON
 * object or from the "content" column of a stored parameter row looked up by id. Insert and update
 * write that same text back. Index lookups go through getValue, which returns null when the list
 * is missing or the index is past its end.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceObjParameter extends ResourceObjBase {

	public static final String ITEM = "item";
	public static final String TYPE = "type";
	public static final String WIDTH = "width";
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String DATA = "data";
	public static final String FORMAT = "format";
	
	/**
	 * Filled by String2Object. It stays empty when "format" is absent or unreadable, and stays
	 * null when the id constructor finds no row.
	 */
	public ArrayList<ParaElement> mParameters;
	public String mContent;
	
	public ResourceObjParameter(JSONObject object, Context context) {
		super(context);
		mContent = object.toString();
		String2Object(mContent);
	}
	
	/**
	 * Any parse failure stops the loop silently. Elements added before the failure stay in the
	 * list, and no exception reaches the caller.
	 */
	private void String2Object(String content) {
		mParameters = new ArrayList<ParaElement>();
		try {
			JSONObject obj = new JSONObject(content);
			JSONArray array = obj.getJSONArray(FORMAT);
			for (int i=0;i<array.length();i++) {
				mParameters.add(new ParaElement((JSONObject)array.get(i)));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * When the cursor has no rows, both mContent and mParameters stay null. Insert and update then
	 * write a null content value.
	 */
	public ResourceObjParameter(long paraid, Context context) {
		super(context);
		Cursor cursor = mResourceDBOperator.getResourcePara(paraid);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				mContent = cursor.getString(cursor.getColumnIndex("content"));
				String2Object(mContent);
			}
			cursor.close();
		}
	}

	public long insertResourceObjParaToDB() {
		ContentValues cv = new ContentValues();
		cv.put("content", mContent);
		return mResourceDBOperator.insertResourcePara(cv);
	}
	
	public long updateResourceObjParaToDB(long paraid) {
		ContentValues cv = new ContentValues();
		cv.put("content", mContent);
		return mResourceDBOperator.updateResourcePara(cv, paraid);
	}
	
	// 100: load by "resurl", 101: load by "ressuburl"
	public int getLoadImageType() {
		String type = null;
		String data = null;
		// Only elements typed "I" are checked, and the first one whose data is "resurl" or
		// "ressuburl" decides the result. Example: elements [T/x, I/ressuburl] give 101. With no
		// matching "I" element the default 100 is returned.
		int loadtype = 100;
		for (int i=0;i<mParameters.size();i++) {
			ParaElement pe = mParameters.get(i);
			type = pe.getType();
			data = pe.getData();
			if (type.equals("I")) {
				if (data.equals("resurl")) {
					loadtype = 100;
					break;
				} else if (data.equals("ressuburl")) {
					loadtype = 101;
					break;
				}
			}
		}
		
		return loadtype;
	}
	
	public String getValue(int index, String item) {
		return mParameters!=null&&mParameters.size()>index?mParameters.get(index).getValue(item):null;
	}
	
	public String getData(int index) {
		return getValue(index, DATA);
	}
	
	public String getType(int index) {
		return getValue(index, TYPE);
	}
	
	public class ParaElement {
		
		public HashMap<String, String> mValues;
		
		/**
		 * Copies only the six known keys, each read as a string, and ignores any other key. If one
		 * read throws, the keys after it are left out.
		 */
		public ParaElement(JSONObject object) {
			mValues = new HashMap<String, String>();
			try {
				if (object.has(ITEM)) {
					mValues.put(ITEM, object.getString(ITEM));
				} 
				if (object.has(TYPE)) {
					mValues.put(TYPE, object.getString(TYPE));
				} 
				if (object.has(WIDTH)) {
					mValues.put(WIDTH, object.getString(WIDTH));
				}
				if (object.has(MAX)) {
					mValues.put(MAX, object.getString(MAX));
				}
				if (object.has(MIN)) {
					mValues.put(MIN, object.getString(MIN));
				}
				if (object.has(DATA)) {
					mValues.put(DATA, object.getString(DATA));
				}
				
			} catch (Exception e) {
			}
		}
		
		public String getValue(String key) {
			return mValues.get(key);
		}
		
		public String getData() {
			return getValue(DATA);
		}
		
		public String getType() {
			return getValue(TYPE);
		}
		
		/**
		 * Returns the live map, so a caller's changes show up in later getValue calls.
		 */
		public HashMap<String, String> getValue() {
			return mValues;
		}
	}
	
}

/*
 * Reads the asset action_table.xml and maps each action element's numeric type attribute to its
 * class attribute. ActionHolder loads the resulting class names when the app is not a CRM package.
 */
package net.zenvotro.winbase.action;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.winlog.WinLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 解析动作表格配置
 *
 */
public class ActionConfigParser {
	private static final String TAG = ActionConfigParser.class.getSimpleName();
	private static final String ACTION_TABLE = "action_table.xml";
	private static final String ACTION_TAG = "action";
	private static final String TYPE_NAME = "type";
	private static final String CLASS_NAME = "class";
	
	private SparseArray<String> mClassArray;
	
	public ActionConfigParser() {
		mClassArray = new SparseArray<String>();
	}
	/**
	 * 获取xml中的动作表格
	 * @return
	 */
	public SparseArray<String> getActionProcess() {
		try {
			InputStream stream = WinBase.getApplication()
					.getAssets().open(ACTION_TABLE);
			XmlPullParserFactory paserFactory = XmlPullParserFactory.newInstance();
			paserFactory.setNamespaceAware(true);
			XmlPullParser parser = paserFactory.newPullParser();
			parser.setInput(stream, "UTF-8");
			
			int type = parser.getEventType();
			// Events other than start tags are passed over, and only elements named action are
			// read, at any nesting depth.
			while (type != XmlPullParser.END_DOCUMENT) {
				
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(ACTION_TAG)) {
						String typeName = null;
						String className = null;
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							if (name.equals(TYPE_NAME)) {
								typeName = parser.getAttributeValue(i);
							} else if (name.equals(CLASS_NAME)) {
								className = parser.getAttributeValue(i);
							}
						}
						// Elements that lack either attribute are dropped. type must parse as an
						// int, since Integer.valueOf throws NumberFormatException and neither
						// catch below handles it. A repeated type replaces the earlier class.
						if (!TextUtils.isEmpty(typeName) &&
								!TextUtils.isEmpty(className)) {
							mClassArray.put(Integer.valueOf(typeName), className);
						}
					}
					break;
				}
				
				type = parser.next();
			}
		} catch (IOException e) {
			WinLog.e(TAG, e.getMessage());
		} catch (XmlPullParserException e) {
			WinLog.e(TAG, e.getMessage());
		}
		return mClassArray;
	}
}

/*
 * Holds one value together with an integer tag naming its type, with getters that cast the value
 * back.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

public class MetaData {
	
	public static final int VALUE_TYPE_INT = 0;
	public static final int VALUE_TYPE_STRING = 1;
	public static final int VALUE_TYPE_FLOAT = 2;
	
	private int mValueType;
	private Object mValue;
	
	public MetaData(int valuetype, Object value) {
		mValueType = valuetype;
		mValue = value;
	}
	
	/**
	 * No getter checks the tag; a mismatched getter throws ClassCastException.
	 */
	public int getInt() {
		return (Integer) mValue;
	}
	
	public String getString() {
		return (String) mValue;
	}
	
	public Float getFloat() {
		return (Float) mValue;
	}
	
	public int getValueType() {
		return mValueType;
	}
}

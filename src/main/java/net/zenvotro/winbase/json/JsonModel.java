package net.zenvotro.winbase.json;

import java.io.Serializable;

import net.zenvotro.winbase.winlog.WinLog;

public class JsonModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = JsonModel.class.getSimpleName();

	/**
	 * Errors are only logged; nothing is thrown to the caller.
	 */
	public void fromJson(String json) {
		try {
			Json.from(json, this);
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns null when conversion fails.
	 */
	public String toJson() {
		String result = null;

		try {
			result = Json.to(this);
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
		}

		return result;
	}

}

/*
 * Holds a single optional filmType string read from JSON object text. Text that is not valid JSON,
 * or that lacks the key, leaves filmType null. toJSON then returns an empty object instead of
 * writing the key.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoOfFilm {

	private String filmType;

	public static UserInfoOfFilm getInstance(String str) {
		UserInfoOfFilm user = new UserInfoOfFilm(str);
		return user;
	}

	public static JSONObject toJSON(UserInfoOfFilm user ) {
		JSONObject jsonObj = new JSONObject();
		try {
			if (user.filmType != null) {
				jsonObj.put("filmType", user.filmType);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	private UserInfoOfFilm(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);

			if (jsonObj.has("filmType")) {
				filmType = jsonObj.getString("filmType");
			}
		} catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * @return the filmType
	 */
	public String getFilmType() {
		return filmType;
	}

	/**
	 * @param filmType the filmType to set
	 */
	public void setFilmType(String filmType) {
		this.filmType = filmType;
	}

}

/*
 * Shared base for the film protocols. It holds a poi string, sends it as the only key of the JSON
 * request body, and reports GET as the request type. Subclasses reassign PROTOCOL_ID and may
 * replace getRequestInfo with their own body.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WinProtocol6xxFilmBase extends WinProtocolBase {

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    private String poi;

    public WinProtocol6xxFilmBase(Context pContext)
    {
        super(pContext);
    }

    @Override
    public String getRequestInfo()                                  //请求协议json
    {

        JSONObject jsonObj = new JSONObject();
        try {
            // When poi is null, org.json's put stores no mapping, so the body becomes {}.
            jsonObj.put("poi",poi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public int getProtocalType()
    {
        return  GET;
    }
}

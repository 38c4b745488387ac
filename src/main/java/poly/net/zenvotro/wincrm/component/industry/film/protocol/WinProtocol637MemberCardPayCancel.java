/*
 * Sends request 637, the cancel counterpart of 636. The MemberCardPayCancelRequestInfo given to
 * setMemberCardPayCancelRequest is serialized by JsonToObjectUtils when getRequestInfo runs, so it
 * must be set first. A successful response body is mapped field by field into a
 * MemberCardPayCancelResult, which getResult exposes.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPayCancelRequestInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPayCancelResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol637MemberCardPayCancel extends WinProtocol6xxFilmBase
{

    private MemberCardPayCancelRequestInfo memberCardPayCancelRequest;
    private MemberCardPayCancelResult result;

    public WinProtocol637MemberCardPayCancel(Context context)
    {
        super(context);

        PROTOCOL_ID = 637;
    }


    public String getRequestInfo()
    {
        // Only the cancel request's own non-null fields are sent; the base poi-only body is not
        // used.
        return JsonToObjectUtils.getSimpleJSONObject(memberCardPayCancelRequest).toString();
    }


    public void setMemberCardPayCancelRequest(MemberCardPayCancelRequestInfo memberCardPayCancelRequest) {
        this.memberCardPayCancelRequest = memberCardPayCancelRequest;
    }

    public MemberCardPayCancelResult getResult() {
        return result;
    }

    @Override
    public void onResult(int pResultType, Response pResponse, String pErrMsg)
    {
        // With an error message, a missing response, a non-zero mError or content that fails to
        // parse, result keeps whatever it held before, initially null.
        if(pErrMsg == null && pResponse != null && pResponse.mError == 0)
        {
            try{
                JSONObject obj = new JSONObject(pResponse.mContent);
                result = (MemberCardPayCancelResult) JsonToObjectUtils.getSimpleObject(obj,MemberCardPayCancelResult.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Sends request 636. getRequestInfo serializes the MemberCardPayRequestInfo given to
 * setMemberCardPayRequest into a JSON string through JsonToObjectUtils. onResult maps a successful
 * response body back into a MemberCardPayResult, which getResult returns. The request object must
 * be set before getRequestInfo runs. result stays null until a response with no error message and
 * an mError of 0 has parsed.
 */
package poly.net.zenvotro.wincrm.component.industry.film.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPayRequestInfo;
import poly.net.zenvotro.wincrm.component.industry.film.pay.MemberCardPayResult;
import poly.net.zenvotro.wincrm.component.industry.film.utils.JsonToObjectUtils;

public class WinProtocol636MemberCardPay extends WinProtocol6xxFilmBase
{
    private MemberCardPayRequestInfo memberCardPayRequest;
    private MemberCardPayResult result;

    public WinProtocol636MemberCardPay(Context context)
    {
        super(context);

        // Overwrites the inherited protocol id so this request is sent as 636.
        PROTOCOL_ID = 636;
    }


    public String getRequestInfo()
    {
        // Replaces the base body entirely, so the poi kept by the base class is not added. Only
        // the request object's non-null fields become keys.
        return JsonToObjectUtils.getSimpleJSONObject(memberCardPayRequest).toString();
    }


    public void setMemberCardPayRequest(MemberCardPayRequestInfo memberCardPayRequest) {
        this.memberCardPayRequest = memberCardPayRequest;
    }

    public MemberCardPayResult getResult() {
        return result;
    }

    @Override
    public void onResult(int pResultType, Response pResponse, String pErrMsg)
    {
        if(pErrMsg == null && pResponse != null && pResponse.mError == 0)
        {
            try{
                JSONObject obj = new JSONObject(pResponse.mContent);
                result = (MemberCardPayResult) JsonToObjectUtils.getSimpleObject(obj, MemberCardPayResult.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}

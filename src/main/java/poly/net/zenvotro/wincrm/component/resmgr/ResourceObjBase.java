/*
 * Base for resource model objects, holding the application context, the ResourceDBOperator
 * instance, an id starting at 0 and the app's root tree code.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;

public class ResourceObjBase {
    protected long mId;
    protected Context mContext;
    protected ResourceDBOperator mResourceDBOperator;
    protected String ROOT_NODE;

    public ResourceObjBase(Context context) {
        mContext = context.getApplicationContext();
        mResourceDBOperator = ResourceDBOperator.getInstance(context);
        mId = 0;
        ROOT_NODE = WinCRMApp.getRootTreeCode();
    }
}

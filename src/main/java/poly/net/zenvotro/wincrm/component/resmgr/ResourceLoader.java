/*
 * Resolves one resource node and reports it through ResourceDownloaderCallback. The node is named
 * either by a tree code or, when that is empty, as the first child of a parent tree code.
 * loadResourceObject tries ResourceUpdater's in-memory tree while an update runs, then the
 * database cache, and otherwise sends a WinProtocol393 request whose reply arrives in
 * onProtocolResult. Network results are saved to the database, and their filter tags are merged
 * into shared preferences under the top-level ancestor, which getAllFiltersTreeCode reads back.
 * mState goes from IDLE to LOADING when a request is sent and to FINISH when a result is
 * delivered.
 */
package poly.net.zenvotro.wincrm.component.resmgr;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.resmgr.db.ResourceDBOperator;
import poly.net.zenvotro.wincrm.component.resmgr.updater.ResourceUpdater;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import poly.net.zenvotro.wincrm.project.lining.util.LOG;

/**
 * 远程 或者 本地 加载资源对象
 *
 */
public class ResourceLoader implements WinProtocolBase.onResultCallback {

    private static final String TAG = "ResourceLoader";

    /**
     * Result codes handed to the callback; RESULT_OK is 0 and RESULT_FAILED is 1, but
     * onProtocolResult passes the response's own error value through unchanged in tree-code mode.
     */
    public static int RESULT_BASE = 0;
    public static int RESULT_OK = RESULT_BASE ;
    public static int RESULT_FAILED = RESULT_BASE + 1;

    /**
     * Loading states reported by getLoadingState; LOADING is set only by
     * loadResourceObjectWithoutCache and blocks further loadResourceObject calls.
     */
    public static int IDLE = 0;
    public static int LOADING = IDLE + 1;
    public static int FINISH = IDLE + 2;

    /**
     * Receives the outcome of a load; resObj can be null, for example when neither code was given
     * or a network reply produced no object.
     */
    public interface ResourceDownloaderCallback {
        void onResourceDownloadFinish(int result, ResourceObject resObj);
    }

    private Context mContext;

    /**
     * mTreeCode is the target node and mPtreeCode is its parent; when mHasTreecode is false the
     * loader looks for the first child of mPtreeCode, and onProtocolResult sets it to true once
     * that child is known.
     */
    private String mTreeCode;
    private String mPtreeCode;
    private boolean mHasTreecode = true;
    private ResourceDownloaderCallback mCallback;
    private ResourceDBOperator mResourceDBOperator;
    /**
     * Error value from the last protocol response, forwarded to the callback in tree-code mode.
     */
    private int mErrCode;
    private int mState;

    private WinProtocol393 mWinProtocol393;

    /**
     * Root tree code of the app; updateResourceTag stops climbing at the node whose parent equals
     * this value.
     */
    private String ROOT_NODE;

    /**
     * An empty or null treecode puts the loader into parent mode, where ptreecode decides the
     * result; the application context is kept, not the given one.
     */
    public ResourceLoader(Context context, String treecode, String ptreecode) {
        mContext = context.getApplicationContext();
        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);
        mState = IDLE;
        mErrCode = RESULT_OK;

        mTreeCode = treecode;
        if (TextUtils.isEmpty(mTreeCode)) {
            mHasTreecode = false;
        }

        mPtreeCode = ptreecode;

        ROOT_NODE = WinCRMApp.getRootTreeCode();
    }

    public ResourceLoader(Context context, String treecode) {
        this(context, treecode, null);
    }

    public int getLoadingState() {
        return mState;
    }

    public void loadRootResource() {
    }

    /**
     * Returns the tree codes of the root's direct children whose saved tag string contains filter.
     * The root comes from the in-memory tree, or else is rebuilt from the database. An empty
     * filter always yields an empty list. Example: a child with saved tag "ab" and filter "b" is
     * included, while filter "c" excludes it.
     */
    public static ArrayList<String> getAllFiltersTreeCode(Context context, String filter) {
        ArrayList<String> treeCodeList = new ArrayList<String>();
        String ROOT_FLAG = WinCRMApp.getRootTreeCode();

        ResourceObject rootObj = loadResourceObjectFromMem(context, ROOT_FLAG);
        if (rootObj == null) {
            rootObj = new ResourceObject(ROOT_FLAG, context);
        }

        if (rootObj != null) {
            for (int i = 0; i < rootObj.getAllChilds().size(); ++i) {
                ResourceObject resObj = rootObj.getChild(i);
                // Tags are stored under the child's tree code by updateResourceTag as a
                // concatenation of filter strings, so contains is a substring test over all
                // filters collected so far.
                String allTag = UtilsSharedPreference.getStringValue(context, resObj.getTreeCode());
                LOG.D(TAG, "get all tag: " + allTag + " for tree code: " + resObj.getTreeCode());
                if (allTag != null && allTag.contains(filter) && !filter.equals("")) {
                    treeCodeList.add(resObj.getTreeCode());
                }
            }
        }

        return treeCodeList;
    }

    // search the in-memory resource tree for the given tree code
    public static ResourceObject loadResourceObjectFromMem(Context context, String treecode) {
        LOG.D(TAG, "load tree code: " + treecode + " from memory");

        // Breadth-first search from the updater's in-memory root, so the shallowest node whose
        // tree code matches is returned. The result is null when there is no root or no node
        // matches.
        ResourceObject root = ResourceUpdater.getUpdater(context).getMemResourceObject();

        ResourceObject result = null;

        if (root != null) {
            Queue<ResourceObject> queue = new LinkedList<ResourceObject>();
            queue.add(root);

            while (!queue.isEmpty()) {
                ResourceObject resobj = queue.poll();
                if (resobj.getTreeCode().equals(treecode)) {
                    result = resobj;
                    break;
                }
                for (int i = 0; i < resobj.getAllChilds().size(); ++i) {
                    queue.add(resobj.getChild(i));
                }
            }
            queue.clear();
            
        return result;
        }
        return result;
    }

    // load resource from memory, db or network
    // onResourceDownloadFinish will call when load end , even get resource
    // failed
    public void loadResourceObject() {
        // A load requested while a network request is pending returns without calling the
        // callback.
        if (mState == LOADING) {
            LOG.W(TAG, "is do loading now, so please waiting ...");
            return;
        }

        ResourceObject resObj = null;

        // While ResourceUpdater is updating, the memory tree is tried first, and only a hit ends
        // the load here; a miss falls through to the database and network paths below.
        boolean isUpdating = ResourceUpdater.getUpdater(mContext).isUpdating();
        // load resource from memory while updating
        if (isUpdating) {
            resObj = loadResourceObjectFromMem(mContext, mTreeCode);
            if (resObj != null) {
                if (mCallback != null) {
                    mCallback.onResourceDownloadFinish(RESULT_OK, resObj);
                }
                mState = FINISH;
                return;
            }
        }

        boolean request = false;
        boolean haschild;

        // Parent mode. A cached non-leaf parent with cached children yields its first child,
        // rebuilt from the database. A leaf parent fails, since it has no child to pick. An
        // uncached parent, or one without cached children, triggers a network request for the
        // parent.
        if (!mHasTreecode) {
            if (!TextUtils.isEmpty(mPtreeCode)) {
                if (isResourceCached(mPtreeCode)) {
                    resObj = new ResourceObject(mPtreeCode, mContext);
                    // A node counts as having children unless its isleaf value is exactly "T".
                    haschild = resObj.getResData().isLeaf() ? false : true;
                    if (haschild) {
                        if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0) {
                            LOG.D(TAG, "tree code: " + mTreeCode + "'childs is cached!!");
                            if (mCallback != null) {
                                // mTreeCode now holds the child's code, but mHasTreecode stays
                                // false, so a later load still starts from the parent.
                                mTreeCode = resObj.getChild(0).getTreeCode();
                                mCallback.onResourceDownloadFinish(RESULT_OK, new ResourceObject(mTreeCode, mContext));
                                mState = FINISH;
                            }
                        } else {
                            LOG.D(TAG, "tree code: " + mTreeCode + "'childs do not cached!!");
                            request = true;
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onResourceDownloadFinish(RESULT_FAILED, resObj);
                            mState = FINISH;
                        }
                    }
                } else {
                    request = true;
                }
            } else {
                // Neither code was given, so the load fails at once with a null object.
                if (mCallback != null) {
                    mCallback.onResourceDownloadFinish(RESULT_FAILED, resObj);
                    mState = FINISH;
                }
            }
        } else {
            // Tree-code mode: a cached leaf, or a cached non-leaf with at least one cached child,
            // is answered from the database; a non-leaf without cached children is fetched again
            // so that its children arrive.
            if (isResourceCached(mTreeCode)) {
                LOG.D(TAG, "tree code: " + mTreeCode + " is cached!!");
                resObj = new ResourceObject(mTreeCode, mContext);
                haschild = resObj.getResData().isLeaf() ? false : true;
                if (haschild) {
                    if (resObj.getAllChilds() != null && resObj.getAllChilds().size() > 0) {
                        LOG.D(TAG, "tree code: " + mTreeCode + "'childs is cached!!");
                        if (mCallback != null) {
                            mCallback.onResourceDownloadFinish(RESULT_OK, resObj);
                            mState = FINISH;
                        }
                    } else {
                        LOG.D(TAG, "tree code: " + mTreeCode + "'childs do not cached!!");
                        request = true;
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onResourceDownloadFinish(RESULT_OK, resObj);
                        mState = FINISH;
                    }
                }
            } else {
                request = true;
            }
        }

        if (request) {
            loadResourceObjectWithoutCache();
        }
    }

    /**
     * Requests mTreeCode, or mPtreeCode in parent mode, and marks the loader LOADING; the reply
     * comes back through onProtocolResult. Calling this directly skips both the cache checks and
     * the LOADING guard.
     */
    public void loadResourceObjectWithoutCache() {
        if (mHasTreecode) {
            mWinProtocol393 = new WinProtocol393(mContext, mTreeCode);
        } else {
            mWinProtocol393 = new WinProtocol393(mContext, mPtreeCode);
        }

        mWinProtocol393.setCallback(this);
        mWinProtocol393.sendRequest();
        mState = LOADING;
    }

    // query resource from db by treecode
    public boolean isResourceCached(String treecode) {
        boolean result = false;
        mResourceDBOperator = ResourceDBOperator.getInstance(mContext);

        // Cached means the database returned at least one row for treecode; a null cursor counts
        // as not cached.
        Cursor cursor = mResourceDBOperator.getResourceObject(treecode);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                result = false;
            } else {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Stores err as-is, with no mapping onto RESULT_OK or RESULT_FAILED.
     */
    private void covertErrorCode(int err) {
        mErrCode= err;
    }

    /**
     * Climbs parent codes through the database until it reaches the node whose parent is
     * ROOT_NODE. It then appends resobj's filter to that node's saved tag unless the tag already
     * contains it as a substring. Example: saved "x" with filter "y" becomes "xy", while filter
     * "x" leaves it unchanged. Nothing is saved if filter is null or the chain hits an empty
     * parent code first.
     */
    private void updateResourceTag(ResourceObject resobj) {
        String filter = resobj.getResData().getFilter();

        if (filter == null) {
            return;
        }

        ResourceObject resObj;
        String pTreeCode = resobj.getParentTreeCode();
        while (pTreeCode != null && !pTreeCode.equals("")) {
            resObj = new ResourceObject(pTreeCode, mContext);

            if (ROOT_NODE.equals(resObj.getParentTreeCode())) {
                String allTag = UtilsSharedPreference.getStringValue(mContext, resObj.getTreeCode());
                LOG.D(TAG, "saved all tag is:" + allTag);
                if (allTag == null) {
                    allTag = filter;
                } else if (!allTag.contains(filter)) {
                    allTag += filter;
                }
                LOG.D(TAG, "updated all tag is:" + allTag);
                UtilsSharedPreference.setStringValue(mContext, resObj.getTreeCode(), allTag);
                return;
            }

            pTreeCode = resObj.getParentTreeCode();
        }
    }

    @Override
    public void onProtocolResult(int code, Response response, String extra) {
        covertErrorCode(response.mError);
        ResourceObject resourceObject = mWinProtocol393
                .getResouceObject();

        boolean isUpdating = ResourceUpdater.getUpdater(mContext)
                .isUpdating();

        if ((resourceObject == null) || isUpdating) {
            LOG.D(TAG, "updating now or request failed,"
                    + "so will not cache...");
        } else {
            resourceObject.saveResourceObjToDB();

            // save tag
            updateResourceTag(resourceObject);
        }

        if (mHasTreecode) {
            if(mCallback != null) {
                mCallback.onResourceDownloadFinish(mErrCode,
                        resourceObject);
            }
            mState = FINISH;
        } else {
            if (resourceObject != null && resourceObject.getAllChilds() != null
                    && resourceObject.getAllChilds().size() > 0) {
                ResourceObject resObj = resourceObject.getChild(0);
                mTreeCode = resObj.getTreeCode();
                mHasTreecode = true;
                if (mCallback != null) {
                    mCallback.onResourceDownloadFinish(RESULT_OK, resObj);
                }
                mState = FINISH;
            } else {
                if (mCallback != null) {
                    mCallback.onResourceDownloadFinish(RESULT_FAILED,
                            resourceObject);
                }
                mState = FINISH;
            }
        }
    }

    public void setCallback(ResourceDownloaderCallback callback) {
        mCallback = callback;
    }

    /**
     * After removal, results still move mState to FINISH but are not delivered to anyone.
     */
    public void removeCallback() {
        mCallback = null;
    }

}

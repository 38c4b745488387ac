package net.zenvotro.winbase.libadapter.winsharesdk;

import net.zenvotro.winbase.msg.MsgConstant;

/**
 * Receives the result text together with its MsgConstant code.
 */
public interface WinShareResultListener {
    void onResults(String result, MsgConstant code);
}

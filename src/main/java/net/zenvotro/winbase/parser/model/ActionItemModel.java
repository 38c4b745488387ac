/*
 * Plain record of one action as it is stored in the action table, with a readable dump for
 * logging.
 */
package net.zenvotro.winbase.parser.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个动作: 类型(选择处理类), 动作id, 哈希(区分各动作的闹钟), 延时(秒), 开始时间(yyyyMMddHHmmss),
 * 扩展字段(如 time, distfac, url), 以及它在动作表中的行号和已执行次数.
 */
public class ActionItemModel {
    public int mType;
    public String mActionId;
    public String mHashCode;
    public long mDelay;
    public String mStartTime;
    /**
     * Never null. Extras from the database are added here as strings.
     */
    public Map<String, String> mExtras = new HashMap<String, String>();
    public long mRowId;
    public int mExe;

    @Override
    public String toString() {
        return "ActionItemModel[row=" + mRowId + " type=" + mType + " actionId=" + mActionId
                + " hash=" + mHashCode + " delay=" + mDelay + " start=" + mStartTime
                + " exe=" + mExe + " extras=" + mExtras + "]";
    }
}

package net.zenvotro.winbase.action;

import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.proguard.WinUnProguard;

/**
 * 
 * 动作处理的抽象类，负责回调处理动作任务。
 *
 */
public abstract class ActionProcess extends WinUnProguard {
	
	/**
	 * A higher value runs earlier, because ActionHolder keeps each type's list in descending
	 * priority. getType is the key it groups by.
	 */
	public static final int LOW_PRIORITY = 1;
	public static final int NORMAL_PRIORITY = 50;
	public static final int HIGH_PRIORITY = 100;
	
    /**
     * 处理动作
     * 
     * @param action 动作
     * @param item 动作的数据结构
     * @param param 可扩展字段
     * @return true, if successful
     */
    public abstract boolean processAction(int action, ActionItemModel item, Object param);
    
    /**
     * 获取优先级
     * 
     * @return int
     * 优先级越大，处理相对越早
     */
    public abstract int getPriority();
    
    /**
     * 获取动作类型
     * @return int
     */
    public abstract int getType();
}

/*
 * Holds one process-wide registry from string keys to classes, created lazily on the first
 * getInitiator call, plus an inited flag that setInited turns on and nothing here turns off.
 */
package poly.net.zenvotro.wincrm.component.initiator;

import java.util.HashMap;

public class initiator
{
	private HashMap<String, Class<?>> mClassMap = new HashMap<String, Class<?>>();
	
	public static initiator sInitiator;
	
	public static initiator getInitiator()
	{
		if (sInitiator == null)
		{
			sInitiator = new initiator();
		}
		
		return sInitiator;
	}
	
	private initiator()
	{
	}
	
	public void addMapKey(String activityId, Class<?> klass)
	{
		this.mClassMap.put(activityId, klass);
	}
	
	public Class<?> getClass(String str)
	{
		// Returns null when neither str nor a "main" entry has been registered.
		Class<?> klass = this.mClassMap.get(str);
		
		// unknown keys fall back to the "main" entry
		if (klass == null)
		{
			klass = this.mClassMap.get("main");
		}
		
		return klass;
	}
	
	private boolean mIsInited;
	public void setInited()
	{
		this.mIsInited = true;
	}
	
	public boolean isInited()
	{
		return this.mIsInited;
	}
	
}

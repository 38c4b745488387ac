package net.zenvotro.winbase.broadcast;

/**
 * Actions of the messages broadcasted between modules.<br><br>
 *
 */
public class FilterConstant {
    /**
     * Auto focus of the camera failed.
     */
    public static final String AUTOFOCUS_FAILED = "auto focus failed";
    
    /**
     * Send broadcast when login complete.
     * 
     */
    public static final String LOGIN_FINISHED = "login finished";
    
    /**
     * Send broadcast when login cancel.
     * 
     */
    public static final String LOGIN_CANCELED = "login canceled";
    
    /**
     * Send broadcast when update address complete.
     * 
     */
    public static final String ADDRESS_FINISHED = "update address finished";
    
    /**
     * Send broadcast to close activities.
     */  
    public static final String FINISH_QA_ACTIVITY = "FINISH_QA_ACTIVITY";
}

/*
 * Installs a singleton as the process's default uncaught-exception handler, writes each crash's
 * trace to a timestamped file, zips it with log files, records a crash event and exits.
 * initCrashCapture must run to install the handler and set the directory, and enableCapture must
 * run too, or a crash just exits. When WinLog logs to the system, logcat is captured for a second,
 * filtered to this pid by LogHandler, then zipped. Otherwise the crash file is zipped with two
 * WinLog files. File names live in static fields set by createFileName, so it must run before any
 * save or zip.
 */
package net.zenvotro.winbase.crashcapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsProcess;
import net.zenvotro.winbase.utils.UtilsZip;
import net.zenvotro.winbase.winlog.WinLog;

public class CrashCapture implements Thread.UncaughtExceptionHandler
{
    public final static String TAG = CrashCapture.class.getSimpleName();

    private static CrashCapture sCrashCapture = null;

    /**
     * The capture directory.
     */
    
    private File mLogDir;
    
    /**
     * The time that occur the exception.
     */
    
    private long mLogTimeStamp;
    
    /**
     * The stack deepth.
     */
    
    public final static int STACK_DEEPTH = 100;
    
    /**
     * False by default; while false, handleCrash exits the process at once and writes nothing.
     */
    private boolean mEnabled;
    
    private Context mContext;
    
    /**
     * Guards initCrashCapture so the handler is installed, and the directory set, only on the
     * first call.
     */
    private boolean mInited;

    /**
     * Milliseconds logcat is left running before LogHandler stops it and finishes the crash.
     */
    private final static int HANDLER_TIME = 1000;
    
    /**
     * Null until createFileName sets it; shared by the save, filter and zip steps.
     */
    private static String LOG_FILE;

    private static String CRASH_FILE;
    
    private static final String PS = "ps";

    private static final String LOGCAT = "logcat";

    private static String CRASH_ZIP_LOG;
    
    public static final boolean DEBUG = true;
    
    private Process process;

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public synchronized static CrashCapture getInstance(Context c)
    {
        if (sCrashCapture == null)
        {
            sCrashCapture = new CrashCapture(c);
        }

        return sCrashCapture;
    }

    private CrashCapture(Context c)
    {
        // Holds the application context, so the long-lived singleton keeps no activity reachable.
        mContext = c.getApplicationContext();
        mInited = false;
        mEnabled = false;
    }        

    /**
     * Initialization capture.  
     * 
     * @param logDir    The capture directory.
     */
    
    public void initCrashCapture(File logDir) {
        if (!mInited)
        {            
            // The previous default handler is not saved, so it no longer runs on crashes.
            Thread.setDefaultUncaughtExceptionHandler(this);
            mLogDir = logDir;
            mInited = true;
        }
    }
    
    public void enableCapture()
    {
        mEnabled = true;
    }

    public void disableCapture()
    {
        mEnabled = false;
    }

    public void handleCrash(final Throwable ex)
    {
        if (ex == null)
        {
            return;
        }

        // Exit status 0 comes before any file is written.
        if (!mEnabled){
            System.exit(0);
        }

        /*
         * save the logs in a new thread, then exit the process
         */
        new Thread()
        {

            public void run()
            {
                // Saving may create a LogHandler on this thread, and a Handler needs a Looper;
                // Looper.loop below keeps the thread alive until its delayed message calls
                // System.exit.
                Looper.prepare();

                if (WinLog.isLogToSystem())
                {
                    // Names must be set first, since both save calls read the static file names.
                    createFileName();
                    saveCrashToFile(mLogDir, ex);
                    saveLogToFile(mLogDir);
                }
                else
                {
                    createFileName();
                    saveCrashToFile(mLogDir, ex);
                    WinLog.finishLog();
                    // true selects the log_front.txt/log_background.txt zip; exit follows
                    // directly, so the loop below is never reached on this branch.
                    zipCrashLog(true);
                    System.exit(0);
                }

                Looper.loop();
            }
        }.start();

    }

    @Override
    public void uncaughtException(Thread arg0, Throwable arg1)
    {        
        handleCrash(arg1);
    }
    
    private String printException(Throwable ex) {

        StackTraceElement[] stackElements = ex.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        int deepth = stackElements.length;
        // Caps output at STACK_DEEPTH frames: a 250-frame trace prints frames 0 to 99.
        if(deepth>STACK_DEEPTH)
        {
            deepth = STACK_DEEPTH;
        }
        
        stringBuilder.append("Crash Begin: ");
        stringBuilder.append("\r\n");   

        if(stackElements != null) {

            for(int i = 0; i < deepth; i++) { 

                // The top frame gets a header with class, method and the exception text instead of
                // an "at:" line.
                if(i == 0) {

                    stringBuilder.append("Exception in ");
                    stringBuilder.append(stackElements[i].getClassName());
                    stringBuilder.append(" in ");
                    stringBuilder.append(stackElements[i].getMethodName());

                    stringBuilder.append("\r\n");
                    stringBuilder.append(ex.toString());
                    // Matches runs of brace groups with no nested braces; group(1) is the last
                    // group of a run, so "{a}{b}" stores "{b}", and each later match overwrites
                    // "crashclass".
                    Pattern p = Pattern.compile("(\\{[^{}]*\\})+");
                    Matcher m = p.matcher(ex.toString());
                    while(m.find())
                    {
                    	WinBaseShared.setShared(mContext, "crashclass", m.group(1));
                    }
                } else {

                    // Other frames render as "  at:Class.method(File.java:42)".
                    stringBuilder.append("  at:");

                    stringBuilder.append(stackElements[i].getClassName());

                    stringBuilder.append(".");


                    stringBuilder.append(stackElements[i].getMethodName());

                    stringBuilder.append("(");

                    stringBuilder.append(stackElements[i].getFileName());

                    stringBuilder.append(":");

                    stringBuilder.append(stackElements[i].getLineNumber());

                    stringBuilder.append(")");

                }
                stringBuilder.append("\r\n");
            }
        }
        stringBuilder.append("Crash End. ");            
        stringBuilder.append("\r\n");
        return stringBuilder.toString();
    }
   
    
    /**
     * Static with weak references so the pending delayed message does not keep the capture or
     * process reachable; it runs on the crash thread's Looper.
     */
    private static class LogHandler extends Handler
    {

        private WeakReference<CrashCapture> mRef;
        private WeakReference<Process> mRefPc;
        private Context ct;
        
        public  LogHandler(Context context, CrashCapture cc, Process pc)
        {
            ct = context;
            mRef = new WeakReference<CrashCapture>(cc);
            mRefPc = new WeakReference<Process>(pc);
        }
        
        @Override
        public void handleMessage(Message msg) 
        {
            CrashCapture cc = mRef.get();
            Process pc = mRefPc.get();
            
            if (pc != null)
            {
                // Stops the logcat child, then kills any remaining logcat and ps processes by
                // name.
                pc.destroy();
                UtilsProcess.getInstance(ct).killLogcatAndPsProcess(LOGCAT, PS);
            }
            // If the capture instance is gone, no filtering, zipping or exit happens here.
            if (cc != null)
            {
                cc.clearLogFireByPid();
                cc.zipCrashLog(false);
                System.exit(0);                
            }
        }
    }
    
   /**
    * Get current log file and save it.
    * 
    */
    public void saveLogToFile(File logDir)
    {
        // Builds "logcat -f LOG<time>.txt -v time"; the relative name resolves against logDir, the
        // working directory passed to exec.
        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add(LOGCAT);
        commandLine.add("-f");
        commandLine.add(LOG_FILE);
        commandLine.add("-v");
        commandLine.add("time");

        try
        {
            process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]),null,logDir);
            // logcat keeps writing for HANDLER_TIME (1000 ms) before the handler stops it and
            // zips.
            new LogHandler(mContext, this, process).sendEmptyMessageDelayed(0, HANDLER_TIME);
        }
        catch (IOException e)
        {	        	
            WinLog.e(TAG, e.getMessage());
            // On exec failure the message is sent at once with no process, so filtering, zipping
            // and exit still happen.
            new LogHandler(mContext, this, null).sendEmptyMessage(0);
        }
    }

    /**
     * 压缩日志和crash文件
     * 
     * 
     */
	public void zipCrashLog(boolean islogtofile)
    {
        File logsZip;
        // false packs the crash file with the logcat file and deletes both; true packs it with the
        // two WinLog files and deletes only the crash file.
        if (!islogtofile)
        {
            logsZip = new File(mLogDir, CRASH_ZIP_LOG);
            File crashFile = new File(mLogDir, CRASH_FILE);
            File log = new File(mLogDir, LOG_FILE);
            try {
            	UtilsZip.zipFiles(logsZip, null, crashFile, log);
                crashFile.delete();
                log.delete();	
            } catch (Exception e) {	}
            
        }
        else
        {
            logsZip = new File(mLogDir, CRASH_ZIP_LOG);
            File crashFile = new File(mLogDir, CRASH_FILE);
            File logfront = new File(mLogDir, "log_front.txt");
            File logback = new File(mLogDir, "log_background.txt");
            try {
            	UtilsZip.zipFiles(logsZip, null, crashFile, logfront, logback);
	            crashFile.delete();
            } catch (Exception e) {	            	
            }                            
        }
        // mLogTimeStamp comes from createFileName, tying the event to the same moment as the file
        // names.
        WinStatUtils.AddCrashEvent(mContext, logsZip.getAbsolutePath(), mLogTimeStamp);
    }
	
    /**
     * Log the crash record to file.
     * 
     * @param cacheDir Cache directory for current application package. 
     * @param exception The exception to log.
     */
	
    public void saveCrashToFile(File cacheDir, Throwable exception)
    {
        File reportFile = new File(cacheDir, CRASH_FILE);

        String msg = printException(exception);
        WinLog.E(TAG, msg);

        BufferedWriter writer;
        try
        {

            // Opened in append mode, so an existing file of the same name is extended.
            writer = new BufferedWriter(new FileWriter(reportFile, true));
            writer.write(msg);
            writer.flush();
            writer.close();

        }
        catch (Exception e)
        {

            WinLog.E(TAG, e.toString());
        }
    }   

    /**
     * Create file name for log and crash file.
     * 
     */
    public synchronized void createFileName()
    {
        // All three names share one timestamp string, so a crash file, log and zip from the same
        // crash match.
        mLogTimeStamp = System.currentTimeMillis();
        String time = UtilsDate.getyyyyMMddHHmmss_f1(mLogTimeStamp);
        LOG_FILE = "LOG" + time + ".txt";
        CRASH_FILE = "crash"+time+".txt";
        CRASH_ZIP_LOG = "zip"+time+".zip";
    }
    
    /**为减小log文件的体积，删除其它进程的log ，只保留本进程log
     * 
     */
    private void clearLogFireByPid()
    {   
        WinLog.D(TAG,"begin clear the LOG file");
        
        // Lines are kept when this pid's decimal text appears anywhere in them.
        int pid = android.os.Process.myPid();
        
        File logFile = new File(mLogDir,LOG_FILE);
        if (logFile.exists())
        {
            WinLog.D(TAG,"LOG file size before reduce: " + logFile.length()/1024 + "KB");
            
            // Filtered lines go to a ".tmp" sibling that then replaces the original.
            File  temFile = new File(mLogDir,LOG_FILE+".tmp");
            
            try {
                BufferedReader bufferReader = new BufferedReader(new FileReader(logFile));
                BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(temFile,true));
                String line;
                line = bufferReader.readLine();                
                while(line!=null)
                {
                    if (line.contains(String.valueOf(pid)))
                    {
                        bufferWriter.write(line);
                        bufferWriter.write("\r\n");
                        bufferWriter.flush();
                    }
                    line = bufferReader.readLine();
                }
                
                bufferWriter.close();
                bufferReader.close();
                
            } catch (Exception e) {
                WinLog.e(TAG,e.getMessage());
            } 
            // Runs even after a read or write error, so the log becomes whatever was filtered so
            // far.
            logFile.delete();
            temFile.renameTo(logFile);
        }
    }   
}

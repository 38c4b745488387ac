/*
 * Runs shell commands and manages processes through Runtime.exec and ProcessBuilder. The singleton
 * holds the application context, which killLogcatAndPsProcess needs for the package name. That
 * method lists processes with ps, parses each row into a ProcessInfo, finds the user that owns
 * this app, and kills the named processes owned by that same user. The static helpers run a
 * command under su, under sh in a given directory with its output captured, or directly as an
 * argument array, while StreamConsumer threads drain child output.
 */
package net.zenvotro.winbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.model.ProcessInfo;
import net.zenvotro.winbase.winlog.WinLog;

@SuppressLint("DefaultLocale")
public class UtilsProcess {
	private static UtilsProcess mInstance;
	private static final String TAG = UtilsProcess.class.getSimpleName();
	private Context mContext;
	
	
	/**
	 * Stores the application context rather than the caller's, so the singleton does not hold on
	 * to an Activity.
	 */
	private UtilsProcess(Context context){
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Synchronized so that concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized UtilsProcess getInstance(Context ctx){
		if(mInstance == null)
			mInstance = new UtilsProcess(ctx);
		return mInstance;
	}
	
	/**
	 * Reads a stream line by line until it ends; lines are collected only when a list was supplied
	 * and are otherwise discarded.
	 */
	private static class StreamConsumer extends Thread
	{
	    InputStream is;
	    List<String> list;
	    StreamConsumer(InputStream is) {
	        this.is = is;
	    }
	    
	    StreamConsumer(InputStream is, List<String> list) {
	        this.is = is;
	        this.list = list;
	    }
	    
	    public void run() {
	        try {
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line = null;
	            while ( (line = br.readLine()) != null) {
	            	if (list != null)
	            		list.add(line);
	            }
	        } catch (IOException ioe) {
	        	WinLog.e(TAG, ioe.getMessage());
	        }
	    }
	}
	
	/**
	 * Row 0 is skipped as the ps header. Each row is split on single spaces and the empty tokens
	 * dropped. Only rows with exactly nine tokens are kept, taking tokens 0, 1, 2 and 8 as user,
	 * pid, ppid and name, so a row whose name holds a space gives ten tokens and is skipped.
	 */
	private List<ProcessInfo> getProcessInfoList(List<String> orgProcessList){
		List<ProcessInfo> procInfoList = new ArrayList<ProcessInfo>();
		List<String> finalInfo = null;
		
		for(int i = 1; i < orgProcessList.size(); i++){
			String[] ss = orgProcessList.get(i).split(" ");
			finalInfo = new ArrayList<String>();
			for(String s: ss){
				if(!"".equals(s)){
					finalInfo.add(s);
				}
			}
			if(finalInfo.size() == 9){
				ProcessInfo pInfo = new ProcessInfo();
				pInfo.user = finalInfo.get(0);
				pInfo.pid  = finalInfo.get(1);
				pInfo.ppid = finalInfo.get(2);
				pInfo.name = finalInfo.get(8);
				
				procInfoList.add(pInfo);
			}
		}
		return procInfoList;
	}
	
	/**
	 * Waits for ps to exit and then joins the stdout consumer, so every line is in processList
	 * before it is returned; stderr is drained but not joined. On failure, the lines read so far
	 * are returned.
	 */
	private List<String> getAllProcess(){
		Process  process = null;
		List<String> processList = new ArrayList<String>();
		try{			
			process = Runtime.getRuntime().exec("ps");
			StreamConsumer stderrConsumer = new StreamConsumer(process.getErrorStream());
			StreamConsumer stdoutConsumer = new StreamConsumer(process.getInputStream(), processList);
			stderrConsumer.start();
			stdoutConsumer.start();
			process.waitFor();
			stdoutConsumer.join();
		} catch (Exception e) {
	       WinLog.E(TAG, e.toString());
		} finally {
			// If exec failed, process is still null and destroy throws, which this inner catch
			// logs.
			try {
				process.destroy();
			} catch (Exception e) {
				WinLog.E(TAG,e.toString());
			}

		}
		return processList;
	}
	
	private String getAppUser(String packName,List<ProcessInfo> allProcList){
		for(ProcessInfo pInfo: allProcList){
			if(pInfo.name.equals(packName)){
				return pInfo .user;
			}
		}
		return null;
	}
	
	/**
	 * Names are compared with the lowercased process name, so they must be given in lowercase. If
	 * this app's package is not found among the rows, myUser is null, no user matches and nothing
	 * is killed. A non-numeric pid makes parseInt throw NumberFormatException to the caller.
	 */
	public void killLogcatAndPsProcess(String... processName){
		List<String> orgProcessList = getAllProcess();
		
		List<ProcessInfo> processInfoList = getProcessInfoList(orgProcessList);
		String packName = mContext.getPackageName();
		
		String myUser = getAppUser(packName,processInfoList);
		for(ProcessInfo pInfo: processInfoList ){
			for(String pName: processName){
				if(pInfo.name.toLowerCase().equals(pName) && pInfo.user.equals(myUser)){
					android.os.Process.killProcess(Integer.parseInt(pInfo.pid));
				}
			}
		}
	}
	
	/**
	 * Returns true once su exits, whatever its exit code; only an IOException gives false, and an
	 * InterruptedException reaches the caller.
	 */
	public static boolean runRootCommand(String command) throws IOException, InterruptedException {
		Process process = null;
		DataOutputStream os = null;
		
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());

			// The trailing exit makes su end after the command, so waitFor can return.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();

			return true;
		} catch (IOException e) {
			WinLog.E(TAG, e.getMessage());
			
			return false;
		} finally{
			try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
                
            } catch (Exception e) {
               WinLog.e(TAG, e.getMessage());
            }
		}
	}
	
	/**
	 * Starts sh in workdirectory, or in the current directory when it is null, feeds it the
	 * command and exit, waits, then reads stdout with the default charset. Stderr is not read;
	 * errors are logged, and whatever output was collected is returned.
	 */
	public static String execute(String cmd, String workdirectory) throws IOException {

        String result = "";

        try{

        	Process process = Runtime.getRuntime().exec("sh", null, workdirectory == null ? null : new File(workdirectory));
        	
        	DataOutputStream dos = new DataOutputStream(process.getOutputStream());
        	dos.writeBytes(cmd + "\n");

        	dos.writeBytes("exit\n");

        	dos.flush();

        	process.waitFor();

        	InputStream is = process.getInputStream();

        	byte[] buffer = new byte[1024];

        	int count;
        	while ((count = is.read(buffer)) != -1) {

        		result = result + new String(buffer, 0, count);

        	}

        	is.close();

        }catch(Exception e){
        	WinLog.e(TAG, e.getMessage());
        }

        return result;

    }

	public static void execCommand(String...cmds){
		Process process = null;
		
		try {
			// Runs the arguments directly without a shell, so cmds[0] is the program and no shell
			// syntax is interpreted.
			process = new ProcessBuilder().command(cmds).start();
			new StreamConsumer(process.getErrorStream()).start();
			new StreamConsumer(process.getInputStream()).start();
			process.waitFor();
			System.out.println("---");
		} catch (IOException e) {
			WinLog.e(TAG, e.getMessage());
		} catch (InterruptedException e) {
			WinLog.e(TAG, e.getMessage());
			// Restores the interrupt flag so that callers further up can still see the
			// interruption.
			Thread.currentThread().interrupt();
		} finally {
			if (process != null)
				process.destroy();
		}
	}
}

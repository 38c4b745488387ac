/*
 * Keeps one shared buffered writer that appends timestamped lines to one of two files in a
 * caller-given directory, switching files each time more than 30 KB has been written since the
 * last switch. initLogfileHelper must run first: it deletes both files and opens the first for
 * appending, and LOGTOFILE then writes and rotates through switchToNextFile. saveLogToFile packs
 * logs into a zip named after the given time: when WinLog writes to logcat it captures logcat into
 * a temporary text file, filters it to this process after one second and zips that; otherwise it
 * zips the two rotating files. zipLog then records the zip path for the saved time through
 * WinStatDBOperator when that operator is available.
 */
package net.zenvotro.winbase.winlog;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.zenvotro.winbase.stat.db.WinStatDBOperator;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsZip;

/**
 * 输出日志到文件
 * 运行期间日志轮流写入log_front.txt和log_background.txt
 * 初始化时清除这两个文件
 * 保存时将日志压缩为带时间戳的zip文件
 *
 */
public class LogFileHelper {
    private static final String TAG = LogFileHelper.class.getSimpleName();

    /** handler时间 */
    private static final int HANDLER_TIME = 1000;
    /** 现在写入的文件名 */
    private String FRONT_FILE = "log_front.txt";
    /** 备份的文件名 */
    private String BACKGROUND_FILE = "log_background.txt";

    /**
     * Index into mLogFileList of the file being written: 0 for the front file, 1 for the
     * background file.
     */
    private int mFileIndex;
    private BufferedWriter mBufWriter;
    /**
     * Bytes written to the current file since it was opened or switched to, counted in the
     * platform default charset and compared against FILE_LEN.
     */
    private long mBufferedSize;
    private ArrayList<File> mLogFileList;
    private File mLogDir;
    private File mFrontFile;
    private File mBackFile;

    /** 临时log的名字和zip的名字 */
    private String mTmpLogFile;
    private String mTmpZipFile;
    /** 每个log文件的长度 (30K) */
    private int FILE_LEN = 30 * 1024;

    /**
     * Time from the last saveLogToFile call; zipLog reads this field, including in the delayed
     * logcat path, to pick the error event to update.
     */
    private long mLogTimeStamp = 0;

    private static LogFileHelper sInstance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so WinLog and
     * other callers share one writer and one pair of files.
     */
    public static LogFileHelper getInstance() {
        if (null == sInstance) {
            sInstance = new LogFileHelper();
        }
        return sInstance;
    }

    private LogFileHelper() {
    }

    /**
     * 初始化LOG文件
     * @param rootDir 传入要输出的目录，log文件直接生成在该目录下
     */
    public void initLogfileHelper(File rootDir) {
        /* 初始化log文件夹和文件，并清除原有log文件 */
    	
        mLogDir = rootDir;
        mLogFileList = new ArrayList<File>();
        mFrontFile = new File(mLogDir, FRONT_FILE);
        mBackFile = new File(mLogDir, BACKGROUND_FILE);
        // The order matters: switchToNextFile treats index 0 as the front file and index 1 as the
        // background file.
        mLogFileList.add(mFrontFile);
        mLogFileList.add(mBackFile);
        mBufferedSize = 0;
        
        // Both files are deleted here, so each run starts with empty logs.
        if (mFrontFile.exists()) {
            mFrontFile.delete();
        }
        
        if (mBackFile.exists()) {
            mBackFile.delete();
        }

        try {
            // If opening fails the exception is swallowed, mFileIndex is not reset and later
            // writes fail inside LOGTOFILE's catch.
            mBufWriter = new BufferedWriter(new FileWriter(mFrontFile, true));
            mFileIndex = 0;
        } catch (Exception e) {

        }
    }

    /**
     * 将log输出到文件流
     */
    public void finishLog() {
        try {
            // Call before saving so buffered lines reach disk; with no writer the exception is
            // ignored.
            mBufWriter.flush();
        } catch (Exception e) {

        }
    }

    /**
     * 输出一行log到文件，并增加当前时间截
     *
     * @param tag debugging tag
     * @param msg debugging message
     */
    public void LOGTOFILE(String tag, String msg) {
        String time = UtilsDate.getTimeStamps();
        try {
            // Each line is time, tag and msg separated by two spaces and ended with CRLF; a null
            // tag or msg is written as the text null.
            String input = time + "  " + tag + "  " + msg + "\r\n";
            mBufWriter.write(input);
            mBufferedSize += input.getBytes().length;
            // FILE_LEN is 30 * 1024 = 30720 bytes; the line that pushes the count past it stays in
            // the old file, and the next line goes to the other file.
            if (mBufferedSize > FILE_LEN) {
                mBufWriter.flush();
                mBufWriter.close();
                mBufWriter = null;
                switchToNextFile();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 切换到下一个文件输出
     */
    private void switchToNextFile() {
        // The index alternates 0, 1, 0, 1, wrapping to the front file after the background file.
        mFileIndex++;
        if (mFileIndex > 1) {
        	mFileIndex = 0;
        }

        try {
        	// Append mode keeps what the file already holds; if opening fails mBufWriter stays
        	// null and lines are dropped until the next init.
        	mBufWriter = new BufferedWriter(new FileWriter(mLogFileList.get(mFileIndex), true));
        } catch (Exception e) {

        }

        mBufferedSize = 0;
    }

    /**
     * 将log文件夹内的文件用时间戳压缩
     */
    public void saveLogToFile(long timeStamp) {

        mLogTimeStamp = timeStamp;

        // When WinLog writes to logcat, the system log is captured and zipped instead of the two
        // rotating files.
        if (WinLog.isLogToSystem()) {
            saveLogcatToFile(timeStamp);
        } else {
            mTmpZipFile = "zip" + UtilsDate.getyyyyMMddHHmmss_f1(timeStamp) + ".zip";
            zipLog(true);
        }
    }

    /**
     * 保存log到指定文件
     *
     * @param timeStamp 保存文件的时间截
     */
    public void saveLogcatToFile(long timeStamp) {

        // Both names carry the same formatted time, so the text file and its zip pair up.
        String time = UtilsDate.getyyyyMMddHHmmss_f1(timeStamp);
        mTmpLogFile = "log" + time + ".txt";
        mTmpZipFile = "zip" + time + ".zip";
        /* 将logcat输出到临时log文件 */
        ArrayList<String> allCmdLine = new ArrayList<String>();
        // Builds logcat -f name -v time; the relative file name resolves against mLogDir, the
        // working directory handed to exec.
        allCmdLine.add("logcat");
        allCmdLine.add("-f");
        allCmdLine.add(mTmpLogFile);
        allCmdLine.add("-v");
        allCmdLine.add("time");

        // The Handler below binds to the calling thread's Looper, so this must be called on a
        // thread that has one; a null environment makes logcat inherit this process's environment.
        try {
            // command line
            final Process process = Runtime.getRuntime().exec(
                    allCmdLine.toArray(new String[allCmdLine.size()]),
                    null, mLogDir);

            // Keep only this process's lines, zip them, then stop logcat
            new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    // Runs once, HANDLER_TIME (1000 ms) after posting, so the zip holds only what
                    // logcat wrote in that second.
                    clearLogFireByPid();
                    zipLog(false);
                    process.destroy();
                }
            }.sendEmptyMessageDelayed(0, HANDLER_TIME);
        } catch (IOException e) {
            // On an exec failure no zip is made and no error event is updated.
            WinLog.i(TAG, e.getMessage());
        }
    }

    /**
     * 压缩log文件，并将zip路径更新到错误事件记录
     *
     * @param islogtofile 是否写入文件
     */
    public void zipLog(boolean islogtofile) {

        File zipFile;
        // false zips the temporary logcat file named in saveLogcatToFile and then deletes it; true
        // zips both rotating files and leaves them in place.
        if (!islogtofile) {
            zipFile = new File(mLogDir, mTmpZipFile);
            File logFile = new File(mLogDir, mTmpLogFile);

            try {
                UtilsZip.zipFiles(zipFile, null, logFile);
                logFile.delete();
            } catch (Exception e) {

            }
        } else {
            zipFile = new File(mLogDir, mTmpZipFile);
            // These literals match FRONT_FILE and BACKGROUND_FILE; lines still in the writer's
            // buffer are not included unless finishLog ran first.
            File logFileFront = new File(mLogDir, "log_front.txt");
            File logFileBack = new File(mLogDir, "log_background.txt");

            try {
                UtilsZip.zipFiles(zipFile, null, logFileFront, logFileBack);
            } catch (Exception e) {

            }
        }

        // Runs whether or not zipping threw; skipped when WinStatDBOperator.getInstance(null)
        // returns null.
        if (WinStatDBOperator.getInstance(null) != null) {
            WinStatDBOperator.getInstance(null).updateErrorEventWithLogFile(mLogTimeStamp, zipFile.getAbsolutePath());
        }
    }

    /**
     * 清理logcat生成的系统log，仅保留本pid程序的log
     */
    private void clearLogFireByPid() {
        WinLog.D(TAG, "begin clear the log file");
        // A line is kept when the decimal pid appears anywhere in it as text; with pid 4821, every
        // line containing 4821 is kept.
        int pid = android.os.Process.myPid();
        File logFile = new File(mLogDir, mTmpLogFile);
        if (logFile.exists()) {
            // Whole kilobytes, rounded down: 2600 bytes prints as 2KB.
            WinLog.D(TAG, "log file size before reduce: " + logFile.length() / 1024 + "KB");
            String tmpLogFile = mTmpLogFile + ".tmp";
            File tmpFile =  new File(mLogDir, tmpLogFile);
            try {
                FileReader reader = new FileReader(logFile);
                FileWriter writer = new FileWriter(tmpFile, true);
                BufferedReader bufferReader = new BufferedReader(reader);
                BufferedWriter bufferWriter = new BufferedWriter(writer);
                String line = bufferReader.readLine();
                while (null != line) {
                    if (line.contains(String.valueOf(pid))) {
                        bufferWriter.write(line);
                        bufferWriter.write("\r\n");
                        bufferWriter.flush();
                    }
                    line = bufferReader.readLine();
                }

                bufferWriter.close();
                bufferReader.close();
            } catch (Exception e) {
                WinLog.i(TAG, e.getMessage());
            }

            // Runs even when copying threw, so the log file is replaced by whatever the .tmp file
            // received.
            logFile.delete();
            tmpFile.renameTo(logFile);
        }
    }
}

/*
 * Keeps an app-side text log in two alternating files of about 30 KB each, and packs logs into a
 * timestamped zip whose path is recorded through WinStatDBOperator. initLogfileHelper must run
 * first: it sets the directory, empties both files and opens the writer that LOGTOFILE appends to,
 * rotating through switchToNextFile. saveLogToFile picks the source by LOG.isLogToSystem(): when
 * it is false the two rotating files are zipped directly; otherwise a logcat process dumps to a
 * file, and one second later a Handler filters that file to this process's lines, zips it and
 * stops logcat. mTmpLogFile, mTmpZipFile and mLogTimeStamp carry names and the timestamp between
 * these steps.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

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

public class LogFileHelper {

    private static final String TAG = LogFileHelper.class.getSimpleName();
    /**
     * Names of the two rotation slots; zipLog(true) writes the same names literally, so a change
     * here must be made there too.
     */
    private String FRONT_FILE = "log_front.txt";
    private String BACKGROUND_FILE = "log_background.txt";
    private File mLogDir;
    private File mFrontFile;
    private File mBackFile;
    private BufferedWriter mBufWriter;
    /**
     * Bytes written to the current slot since it was opened or rotated, compared against FILE_LEN.
     */
    private long mBufferedSize;
    private ArrayList<File> mLogFileList;
    /**
     * Index into mLogFileList of the slot being written: 0 is the front file, 1 the background
     * file.
     */
    private int mFileIndex;
    /**
     * Rotation threshold in bytes: 30 × 1024 = 30720.
     */
    private int FILE_LEN = 30*1024;
    private static LogFileHelper sInstance;

    private String mTmpLogFile;
    private String mTmpZipFile;
    private final static int HANDLER_TIME = 1 * 1000;
    /**
     * Timestamp of the last saveLogToFile call, used by zipLog as the key when recording the zip
     * path.
     */
    private long mLogTimeStamp = 0;

    private LogFileHelper() {

    }

    public static LogFileHelper getInstance() {
        if(sInstance == null) {
            sInstance = new LogFileHelper();
        }
        return sInstance;
    }

    public void initLogfileHelper(File logPath) {
        mLogDir = logPath;
        mLogFileList = new ArrayList<File>();
        mFrontFile = new File(mLogDir, FRONT_FILE);
        mBackFile = new File(mLogDir, BACKGROUND_FILE);
        mLogFileList.add(mFrontFile);
        mLogFileList.add(mBackFile);
        mBufferedSize = 0;
        // Existing files are removed so every init starts both slots empty; the writer then
        // appends to a fresh front file.
        if(mFrontFile.exists()) {
            mFrontFile.delete();
        }
        if(mBackFile.exists()) {
            mBackFile.delete();
        }
        try {
            mBufWriter = new BufferedWriter(new FileWriter(mFrontFile, true));
            mFileIndex = 0;
        } catch (Exception e) {
            //TODO:get logpath failed
        }
    }

    /**
     * Until a flush or a rotation, lines written by LOGTOFILE sit in the buffer and are not in the
     * file that zipLog(true) reads.
     */
    protected void finishLog() {
        try {
            mBufWriter.flush();
        } catch (Exception e) {

        }
    }

    /**
     * If init was not run or the writer failed to open, mBufWriter is null and the write throws;
     * the catch drops the line silently.
     */
    protected void LOGTOFILE(String tag, String msg) {
        String timeStamps = UtilsDate.getTimeStamps();
        String logReal = timeStamps + "  " + tag + "  " + msg + "\r\n";
        try {
            mBufWriter.write(logReal);
            // Size is counted in bytes of the platform default charset, so multi-byte text fills a
            // slot faster than its character count suggests.
            mBufferedSize += logReal.getBytes().length;
            // Example: with 30700 bytes written, a 40-byte line brings the count to 30740, above
            // 30720, so the writer is flushed and closed and the other slot is opened.
            if(mBufferedSize > FILE_LEN) {
                mBufWriter.flush();
                mBufWriter.close();
                mBufWriter = null;
                switchToNextFile();
            }
        } catch (Exception e) {
            //TODO: log to file failed
        }
    }

    private void switchToNextFile() {
        mFileIndex++;
        // Toggles between the two slots: 0 becomes 1, and 1 becomes 2, which wraps to 0.
        if(mFileIndex > 1)
            mFileIndex = 0;

        try {
            // Opens in append mode, so a reused slot keeps its earlier contents and grows past
            // FILE_LEN across repeated rotations.
            mBufWriter = new BufferedWriter(new FileWriter(mLogFileList.get(mFileIndex), true));
        } catch (Exception e) {
        }

        // Reset even when opening failed; a null writer then sends later LOGTOFILE calls into
        // their catch.
        mBufferedSize = 0;
    }

    public void saveLogToFile(long logTimeStamp) {
        mLogTimeStamp = logTimeStamp;
        if(!LOG.isLogToSystem()) {
            // Only the zip name is set here; mTmpLogFile keeps its previous value because
            // zipLog(true) does not read it.
            mTmpZipFile = "zip" + UtilsDate.getyyyyMMddHHmmss_f1(logTimeStamp)+".zip";
            zipLog(true);
        } else {
            saveLogcatToFile(logTimeStamp);
        }
    }

    public void saveLogcatToFile(long logTimeStamp) {
        // The log name and the zip name share one formatted timestamp, so the text file and its
        // archive match.
        String curLogFileName = "log"+UtilsDate.getyyyyMMddHHmmss_f1(logTimeStamp)+".txt";
        mTmpLogFile = curLogFileName;
        String curZipFileName = "zip"+UtilsDate.getyyyyMMddHHmmss_f1(logTimeStamp)+".zip";
        mTmpZipFile = curZipFileName;

        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        commandLine.add("-f");
        commandLine.add(curLogFileName);
        commandLine.add("-v");
        commandLine.add("time");

        try {
            // The relative -f path resolves against mLogDir, which is passed as the working
            // directory; -v time puts a time prefix on each line.
            final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]), null, mLogDir);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one; the message fires after HANDLER_TIME, giving logcat one second
            // to write before the file is filtered, zipped and the process destroyed, in that
            // order.
            new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    clearLogFireByPid();
                    zipLog(false);
                    process.destroy();
                }
            }.sendEmptyMessageDelayed(0, HANDLER_TIME);

        } catch (IOException e) {
            LOG.i(TAG, e.getMessage());
        }
    }

    /**
     * true zips the two rotation slots; false zips the logcat text named by mTmpLogFile and then
     * deletes that text file. Either way, the zip path is recorded afterwards even if zipping
     * threw.
     */
    public void zipLog(boolean isSaveInternalLog) {
        File zipFileToPCbuff;
        if(!isSaveInternalLog) {
            zipFileToPCbuff = new File(mLogDir, mTmpZipFile);
            File curLogFile = new File(mLogDir, mTmpLogFile);
            try {
                UtilsZip.zipFiles(zipFileToPCbuff, null, curLogFile);
                curLogFile.delete();
            } catch (Exception e) {
            }
        } else {
            zipFileToPCbuff = new File(mLogDir, mTmpZipFile);
            File logfile1 = new File(mLogDir, "log_front.txt");
            File logfile2 = new File(mLogDir, "log_background.txt");
            try {
                UtilsZip.zipFiles(zipFileToPCbuff, null, logfile1, logfile2);
            } catch (Exception e) {

            }
        }

        // The operator is looked up with a null argument, and the update is skipped when no
        // instance is returned.
        if(WinStatDBOperator.getInstance(null)!=null) {
            WinStatDBOperator.getInstance(null).updateErrorEventWithLogFile(mLogTimeStamp, zipFileToPCbuff.getAbsolutePath());
        }

    }

    private void clearLogFireByPid() {
        LOG.D(TAG, "begin clear the log file");
        // A line is kept when it contains the pid digits anywhere, so a pid of 123 also keeps a
        // line whose other fields contain 123.
        int pid = android.os.Process.myPid();
        File file = new File(mLogDir, mTmpLogFile);
        if (file.exists()) {
            LOG.D(TAG, "log file size before reduce: " + file.length()/1024 + "KB");

            // Filtered lines go to a sibling .tmp file, which then replaces the original by delete
            // and rename.
            File secondFile = new File(mLogDir, mTmpLogFile + ".tmp");
            BufferedReader bufferReader = null;
            BufferedWriter bufferWriter = null;
            try {
                bufferReader = new BufferedReader(new FileReader(file));
                bufferWriter = new BufferedWriter(new FileWriter(secondFile, true));
                String read = null;
                for (read = bufferReader.readLine(); read != null; read = bufferReader.readLine()) {

                    if (read.contains(String.valueOf(pid))) {
                        bufferWriter.write(read);
                        bufferWriter.write("\r\n");
                        bufferWriter.flush();
                    }
                }
                bufferWriter.close();
                bufferReader.close();
            } catch (Exception e) {
                LOG.i(TAG, e.getMessage());
            }
            // Runs even if filtering threw, so an exception partway leaves only the lines copied
            // so far.
            file.delete();

            secondFile.renameTo(file);
        }
    }

}

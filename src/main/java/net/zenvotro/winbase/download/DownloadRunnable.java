/*
 * Runs a download worker thread that fetches byte ranges of a resource and passes them, chunk by
 * chunk, to a callback. setDownloadJob stores a job and releases a semaphore that run waits on in
 * waitForNewJob, and the job's action decides whether to fetch, keep waiting or stop. Each fetch
 * sends a Range request, through the Apache client when the address starts with the HTTPS prefix
 * and through HttpURLConnection otherwise. doReceiveData then fills the result's buffer and
 * reports each chunk, while failures go through the same callback with a nonzero code and zero
 * valid length.
 */
package net.zenvotro.winbase.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

import net.zenvotro.winbase.constant.WinBaseConstant;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载runnable类
 * @package net.zenvotro.winbase.download
 * @className net.zenvotro.winbase.download.DownloadRunnable
 *
 */
public class DownloadRunnable extends IDownloadRunnable {
	
	private static final String TAG = DownloadRunnable.class.getSimpleName();

	/**
	 * 任务未分配前等待
	 */
	private Semaphore mDownloadJobSemaphore;
	
	/**
	 * 构造函数
	 * @param _callback			注册的回调
	 * @param _resURL			资源地址
	 * @param bufferSize		缓冲大小
	 */
	DownloadRunnable(IDownloadRunnableCallback _callback, String _resURL, int bufferSize) {
		super(_callback, _resURL, bufferSize);
		// Starts with no permits, so run blocks in waitForNewJob until setDownloadJob has been
		// called.
		mDownloadJobSemaphore = new Semaphore(0);
	}

	/**
	 * 设置任务
	 * @param _job		任务
	 */
	@Override
	public void setDownloadJob(DownloadJob _job) {
		
		super.setDownloadJob(_job);

		// The job is stored before the permit is released, so the woken thread reads the new job;
		// each call adds one permit, letting the worker take one wait per call.
		mDownloadJobSemaphore.release();
	}
	
	/**
	 * 线程运行
	 */	
	@Override
	public void run() {

		try {
			while (true == waitForNewJob())
			{
				boolean policy = isPolicy();
				if(true == policy)
				{
					// When isPolicy reports true, the thread reports code 3 once and ends without
					// fetching.
					mDownloadJobResult.setRespCode(3);
					mCallback.NotifyResult(mDownloadJobResult);
					return;
				}
				
				if (mResURL.startsWith(UtilsNetwork.REUQEST_HTTPS)) {
					apache_Req_Job();
				}
				else {
					jdk_Req_Job();
				}
			}
		} catch (Exception e) {
			WinLog.e(TAG, e.getMessage());
			
			// An exception escaping a fetch, for example from a malformed URL or from connect(),
			// is reported as code 1 and ends the loop, so no further jobs are taken.
			mDownloadJobResult.setRespCode(1);
			mDownloadJobResult.setValidDataLen(0);
			mCallback.NotifyResult(mDownloadJobResult);
		}
	}
	private void jdk_Req_Job() throws Exception {
		
		URL url = new URL(mResURL);

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setDoInput(true);
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);

		// The Range end is inclusive: start 100 and length 50 give bytes=100-149.
		conn.setRequestProperty("Range", "bytes=" + mDownloadJob.getStart() + "-" + (mDownloadJob.getStart() + mDownloadJob.getLength() - 1));

		UtilsNetwork.changeUserAgent(conn);

		conn.connect();

		InputStream  inputStream      = null;

		try
		{
			mDownloadJobResult.setStart(mDownloadJob.getStart());
			inputStream = conn.getInputStream();

			// A false result means the stream ended early or a read failed and is reported as code
			// 1; an IOException while opening or reading the stream is reported as code 2 instead.
			if (true == doReceiveData(inputStream))
			{
				inputStream.close();
			}
			else
			{
				mDownloadJobResult.setRespCode(1);
				mDownloadJobResult.setValidDataLen(0);
				inputStream.close();
				mCallback.NotifyResult(mDownloadJobResult);
			}	
			
			conn.disconnect();
		}
		catch (IOException e)
		{
			// 关闭stream
			if(null != inputStream)
			{
				inputStream.close();
			}

			WinLog.e(TAG, e.getMessage());
			
			conn.disconnect();

			mDownloadJobResult.setRespCode(2);
			mDownloadJobResult.setValidDataLen(0);
			mCallback.NotifyResult(mDownloadJobResult);
		}
	}

	private void apache_Req_Job() throws Exception {
		
		HttpGet 	  getRequest      = null;
		HttpParams    httpParams      = null;
		HttpClient    httpclient      = null;
		HttpResponse  httpResponse    = null;
		InputStream   inputStream     = null;

		try
		{
			WinLog.D(TAG, "get address-------" + mResURL);

			getRequest = new HttpGet(mResURL);
			getRequest.addHeader("Range", "bytes=" + mDownloadJob.getStart() + "-" + (mDownloadJob.getStart() + mDownloadJob.getLength() - 1));

			httpParams = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

			httpclient = UtilsNetwork.getHttpsClient(httpParams);
			
			httpResponse = httpclient.execute(getRequest);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Non-2xx statuses become an IOException so that the catch below reports them as code
			// 2.
			if (statusCode < 200 || statusCode >= 300)
			{
				throw new IOException("HTTP status " + statusCode);
			}

			mDownloadJobResult.setStart(mDownloadJob.getStart());
			inputStream = httpResponse.getEntity().getContent();

			if (true == doReceiveData(inputStream))
			{
				inputStream.close();
			}
			else
			{
				mDownloadJobResult.setRespCode(1);
				mDownloadJobResult.setValidDataLen(0);
				inputStream.close();
				mCallback.NotifyResult(mDownloadJobResult);
			}	
		}
		catch (Exception e)
		{
			WinLog.e(TAG, e.getMessage());

			mDownloadJobResult.setRespCode(2);
			mDownloadJobResult.setValidDataLen(0);
			mCallback.NotifyResult(mDownloadJobResult);
		}
		finally
		{
			// 关闭stream
			if(null != inputStream)
			{
				inputStream.close();
			}

			// 关闭连接
			if (null != httpclient) {
				// The connection manager is shut down after every job, so each call builds a new
				// client from UtilsNetwork.getHttpsClient.
				httpclient.getConnectionManager().closeExpiredConnections();
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 接收数据
	 * @param inStrm	输入流
	 * @return 是否接收成功
	 */
	private boolean doReceiveData(InputStream inStrm)
	{
		// The buffer belongs to the result object and each chunk overwrites it, so the callback
		// has to use the data before it returns.
		byte[] buffer = mDownloadJobResult.getBuffer();
		
		long wanted = mDownloadJob.getLength();

		try
		{
			int totalHasRead = 0;
			
			// buffer stream
			BufferedInputStream bfInStream = new BufferedInputStream(inStrm, WinBaseConstant.DOWNLOADTASK_BUFFER_SIZE * 2);

			while (totalHasRead < wanted) 
			{
				int onceWanted;
				// Chunks are at most the buffer size: with a 4096-byte buffer and a length of
				// 10000, reads are 4096, 4096 and 1808 bytes, reported at start, start+4096 and
				// start+8192.
				if (wanted - totalHasRead > buffer.length) 
				{
					onceWanted = buffer.length;
				}
				else
				{
					onceWanted = (int) (wanted - totalHasRead);
				}

				int onceTotalHasRead = 0;
				int offset = 0;

				do 
				{
					// read may return fewer bytes than asked, so the loop continues at the
					// advanced offset until the chunk is full; end of stream before that returns
					// false.
					int onceHasRead = bfInStream.read(buffer, offset, onceWanted - onceTotalHasRead);
					if (-1 == onceHasRead) 
					{
						return false;
					}

					onceTotalHasRead += onceHasRead;
					offset += onceHasRead;
				} while (onceTotalHasRead != onceWanted);
				
				if (onceTotalHasRead != onceWanted) 
				{
					return false;
				}

				// 通知download对象
				mDownloadJobResult.setRespCode(0);
				// The reported start is the job start plus the bytes already delivered, computed
				// before totalHasRead is advanced.
				mDownloadJobResult.setStart(mDownloadJob.getStart() + totalHasRead);
				mDownloadJobResult.setValidDataLen(onceWanted);

				totalHasRead += onceTotalHasRead;

				boolean bcont = mCallback.NotifyResult(mDownloadJobResult);
				
				// A false return from the callback stops the download early but counts as success,
				// so no error is reported.
				if (false == bcont)
					return true;

				// 休眠线程
				long delay = mDownloadJob.getDelay();
				if (0 != delay)
				{
					try {
						// An interrupt during this pause is only logged, and the download goes on.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						WinLog.e(TAG, e.getMessage());
					}
				}
			}

			return true;
		}
		catch (IOException e)
		{
			WinLog.e(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * 等待新job
	 * @return 是否继续运行
	 */
	private boolean waitForNewJob()
	{
		boolean bret   = true;
		boolean bwait  = true;

		while(true == bwait)
		{
			try {
				mDownloadJobSemaphore.acquire();
			} catch (InterruptedException e) {
				WinLog.e(TAG, e.getMessage());
				bret     = false;
				bwait    = false;
			}

			// Actions 1 and 3 end the wait so the job is fetched, 4 stops the worker, and any
			// other action waits for the next permit; after an interrupt bret is already false, so
			// the worker stops.
			switch(mDownloadJob.getAction())
			{
			case 1:
				bwait    = false;
				break;
			case 3:
				bwait    = false;
				break;
			case 4:
				bret     = false;
				bwait    = false;
				break;
			default:
				break;
			}
		}

		return bret;
	}
}

/*
 * Runs one request for a subclass that supplies its URL and request type. execute starts a
 * background task that copies the input parameters into a JSON object, registers a parser listener
 * under a request code, and hands the URL and JSON string to the parser manager. Responses come
 * back through that parser listener, which turns them into handler messages, so the caller's
 * listener runs on the looper of the thread that constructed this object. The running flag and the
 * inner task are the state shared between the public controls and the background task.
 */
package poly.net.zenvotro.wincrm.component.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncRequestTask 
{
	private static final String TAG = AsyncRequestTask.class.getSimpleName();

	public static interface AsyncRequestTaskListener
	{
		public void onRequestTaskFailed(int errorCode, String errStr);

		public void OnRequestTaskSucceeded(String content);

		public void onRequestTaskException();
	}

	/**
	 * Message codes sent to mHandler; the success and failure messages also carry the response
	 * content in obj.
	 */
	private static final int REQ_SUCCEEDED = 0x0;
	private static final int REQ_FAILED = 0x1;
	private static final int REQ_EXCEPTION = 0x2;

    protected Context context;
	private HashMap<String, Object> inParams;

	/**
	 * Set by execute and onPreExecute, and cleared by cancel, onPostExecute and onCancelled; it is
	 * cleared when doInBackground returns, which is not tied to when the listener is called.
	 */
	private boolean running;

	private InnerTask task;
	private AsyncRequestTaskListener listener;

	public AsyncRequestTask(Context mContext,
			AsyncRequestTaskListener listener)
	{
		this.context = mContext;
		this.listener = listener;

		running = false;
	}

	class ParserListener implements IParserListener
	{
		@Override
		public void onResult(int type, int reqCode, Response object,
				String content)
		{
			// Responses whose type differs from this subclass's request type are logged and
			// dropped without reaching the listener.
			if (type != getRequestType())
			{
				Log.w(TAG, "Unknow response type " + type
						+ " for request type " + getRequestType());
				return;
			}

			// A missing response object is reported as an exception, not as a failure.
			if (object == null)
			{
				mHandler.sendMessage(mHandler.obtainMessage(REQ_EXCEPTION));
				return;
			}

			if (object.mError == 0)
			{
				// get content
				Log.i(TAG, "Response content: " + object.mContent);
				mHandler.sendMessage(mHandler.obtainMessage(REQ_SUCCEEDED,
						REQ_SUCCEEDED, 0, object.mContent));
				return;
			}

			// Any non-zero error code reaches onRequestTaskFailed through arg1; for example, error
			// 3 gives onRequestTaskFailed(3, content).
			mHandler.sendMessage(mHandler.obtainMessage(REQ_FAILED,
					object.mError, 0, object.mContent));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// With no listener, every message is ignored.
			if (listener == null)
				return;

			switch (msg.what)
			{
			case REQ_SUCCEEDED:
				listener.OnRequestTaskSucceeded((String) msg.obj);
				break;

			case REQ_FAILED:
				listener.onRequestTaskFailed(msg.arg1, (String) msg.obj);
				break;

			case REQ_EXCEPTION:
				listener.onRequestTaskException();
				break;
			}
			super.handleMessage(msg);
		};
	};

	class InnerTask extends AsyncTask<Void, Void, Void>
	{
		int reqCode;
		ParserManager manager;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			running = true;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The code obtained here is the key the parser listener is registered under, and the
			// one onCancelled removes.
			manager = ParserManager.getInstance(context);
			reqCode = ParserManager.getReqCode();
			JSONObject jsonObj = new JSONObject();

			// If put throws, the exception is printed and the object built so far is still sent;
			// null or empty inParams sends an empty object.
			try
			{
				// Each value is put into the JSON object as it is.
				if (inParams != null && !inParams.keySet().isEmpty())
				{
					for (Iterator<String> itr = inParams.keySet().iterator(); itr.hasNext();)
					{
						String key = itr.next();
						Object value = inParams.get(key);
						jsonObj.put(key, value); 
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			String info = jsonObj.toString();
			Log.d(TAG, "doInBackground .. info=" + info);

			String reqUrl = getRequestUrl();
			Log.i(TAG, "get request URL: " + reqUrl);
			// Registration comes before getInfo, so the listener is already in place for any
			// response to this code.
			manager.addListener(reqCode, new ParserListener());
			manager.getInfo(reqCode, getRequestType(), reqUrl, info);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			running = false;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();

			// Remove the listener
			if (manager != null)
				manager.removeListener(reqCode);
			running = false;
		}

	}

	protected abstract String getRequestUrl();

	protected abstract int getRequestType();

	/**
	 * Each call builds a new InnerTask because an AsyncTask can run only once; running is set here
	 * so isRunning is true even before onPreExecute.
	 */
	public void execute()
	{
		running = true;

		task = new InnerTask();
		task.execute();
	}

	public void cancel()
	{
		running = false;
		if (task != null)
		{
			// cancel(true) allows doInBackground to be interrupted; unregistering happens in
			// onCancelled.
			task.cancel(true);
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setInParams(HashMap<String, Object> inParams)
	{
		this.inParams = inParams;
	}
}

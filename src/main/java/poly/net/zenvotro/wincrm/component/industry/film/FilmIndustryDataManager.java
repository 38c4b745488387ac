/*
 * Runs cinema data requests by type on a dedicated HandlerThread, throttles repeats per type and
 * notifies the listeners registered for that type. requestCinemaData queues a message,
 * RequestHandler passes it to handleRequest on the worker thread, and handleRequest either answers
 * at once with REQ_ERROR_OK while the type's interval is still running, or records the time and
 * starts the request. For the cinema list type it builds a box or network protocol object.
 * Listener lists are guarded by synchronizing on mRequestListeners.
 */
package poly.net.zenvotro.wincrm.component.industry.film;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import poly.net.zenvotro.wincrm.component.industry.film.cinema.FilmCinema;
import poly.net.zenvotro.wincrm.component.industry.film.cinema.FilmDistrict;
import poly.net.zenvotro.wincrm.component.industry.film.cinema.ShowRoom;
import poly.net.zenvotro.wincrm.component.industry.film.protocol.WinBox11631Protocol;
import poly.net.zenvotro.wincrm.component.industry.film.protocol.WinProtocol631FilmCinemas;

public class FilmIndustryDataManager {
	
	public final static String TAG = FilmIndustryDataManager.class.getSimpleName();
	
	// 请求错误处理
	public final static int REQ_ERROR_OK = 0;
	// 影院相关请求类型
	public final static int CINEMA_LIST_REQ_TYPE = 1;
	public final static int CINEMA_SHOWROOM_LIST_REQ_TYPE = 2;
	public final static int CINEMA_SHOWROOM_SEAT_INFO_REQ_TYPE = 3;
	public final static int CINEMA_SHOWROOM_SEAT_STATUS_REQ_TYPE = 4;
	public final static int CINEMA_FILM_LIST_REQ_TYPE = 5;
	public final static int CINEMA_FILM_DETAIL_REQ_TYPE = 6;
	public final static int CINEMA_FILM_SHOW_SCHEDULE_REQ_TYPE = 7;
	public final static int CINEMA_FILM_SHOW_SCHEDULE_SPECIAL_REQ_TYPE = 8;

	/**
	 * Minimum gap in milliseconds between real requests of a type. Only type 5 (film list) has
	 * one: 24*60*60*1000 = 86,400,000 ms, one day. Other types read 0 and are never throttled.
	 */
	private static SparseArray<Long> sRequestInterval = new SparseArray<Long>();
	static {
		sRequestInterval.put(5, 24*60*60*1000l);
	}
	
	public interface FilmIndustryDataRequestListener {
		public void onResponse(int reqType, int error);
	}
	
	Context mContext;
	
	private Handler mRequestHandler;
	private HandlerThread mRequestHandlerThread;
	private SparseArray<List<FilmIndustryDataRequestListener>> mRequestListeners;
	/**
	 * SystemClock.elapsedRealtime of the last real request per type, read and written on the
	 * worker thread.
	 */
	private SparseArray<Long> mLastRequestTimeStamp;
	
	private static FilmIndustryDataManager sManager;
	
	/**
	 * Keeps the application context, so the singleton does not hold on to an Activity.
	 */
	public static synchronized FilmIndustryDataManager getInstance(Context context) {
		if (null == sManager) {
			sManager = new FilmIndustryDataManager(context);
		}
		return sManager;
	}
	
	public synchronized FilmIndustryDataManager getInstance() {
		return sManager;
	}
	
	private FilmIndustryDataManager(Context context) {
		mContext = context.getApplicationContext();
		mRequestListeners = new SparseArray<List<FilmIndustryDataRequestListener>>();
		mLastRequestTimeStamp = new SparseArray<Long>();
		
		mRequestHandlerThread = new HandlerThread(TAG);
		mRequestHandlerThread.start();
		mRequestHandler = new RequestHandler(mRequestHandlerThread.getLooper(), this);
	}
	
	/**
	 * Holds the manager weakly; msg.what carries the request type and msg.obj its params.
	 */
	private static class RequestHandler extends Handler {
		
		WeakReference<FilmIndustryDataManager> mRef;

		public RequestHandler(Looper looper, FilmIndustryDataManager ref) {
			super(looper);
			mRef = new WeakReference<FilmIndustryDataManager>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			mRef.get().handleRequest(msg.what, msg.obj);
		}
		
	}
	
	private void handleRequest(int reqType, Object params) {
		
		Long lastRequestTime = mLastRequestTimeStamp.get(reqType);
		if (null == lastRequestTime) {
			lastRequestTime = 0l;
		}
		
		// E.g. a type-5 request recorded at 1,000,000 ms and repeated at 50,000,000 ms: 1,000,000
		// + 86,400,000 is later, so cached data is reported. A first request (time 0) always goes
		// through.
		if (lastRequestTime > 0 && lastRequestTime + sRequestInterval.get(reqType, 0l) > SystemClock.elapsedRealtime()) {
			/* 直接返回数据缓存 */
			onResponse(reqType, REQ_ERROR_OK);
			
		} else {
			// Recorded before the request is sent, so a request that fails still suppresses
			// repeats for the interval.
			mLastRequestTimeStamp.put(reqType, SystemClock.elapsedRealtime());
			/* 发起相应的数据请求 */
			switch (reqType) {
				case CINEMA_LIST_REQ_TYPE:
					
					// A box connection selects the box protocol; otherwise the network protocol is
					// used.
					if (BoxManager.getInstance(mContext).isConnectToBox()) {
						WinBox11631Protocol protocol = new WinBox11631Protocol(mContext);
						protocol.setListener(new BoxProtocolBase.IResultListener() {

							@Override
							public void onResult(int type, int error, String obj) {
								
							}
							
						});
					} else {
						WinProtocol631FilmCinemas protocol = new WinProtocol631FilmCinemas(mContext);
						protocol.setCallback(new WinProtocolBase.onResultCallback() {

							@Override
							public void onProtocolResult(int type, Response response, String userInfo) {
								
							}
							
						});
					}
					
					break;
				case CINEMA_SHOWROOM_LIST_REQ_TYPE:
					
					break;
				case CINEMA_SHOWROOM_SEAT_INFO_REQ_TYPE:
					
					break;
				case CINEMA_SHOWROOM_SEAT_STATUS_REQ_TYPE:
					
					break;
				case CINEMA_FILM_LIST_REQ_TYPE:
					
					break;
				case CINEMA_FILM_DETAIL_REQ_TYPE:
					
					break;
				case CINEMA_FILM_SHOW_SCHEDULE_REQ_TYPE:
					
					break;
				case CINEMA_FILM_SHOW_SCHEDULE_SPECIAL_REQ_TYPE:
					
					break;
			}
		}	
	}
	
	/**
	 * Duplicates of one type are ignored, but the same listener may register for several types.
	 */
	public void addRequestListener(int reqType, FilmIndustryDataRequestListener listener) {
		synchronized (mRequestListeners) {
			
			List<FilmIndustryDataRequestListener> listeners = mRequestListeners.get(reqType);
			if (listeners == null) {
				listeners = new ArrayList<FilmIndustryDataRequestListener>();
				mRequestListeners.put(reqType, listeners);
			}
			
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * Removes the type's list once it is empty, so onResponse finds nothing for that type.
	 */
	public void removeRequestListener(int reqType, FilmIndustryDataRequestListener listener) {
		synchronized (mRequestListeners) {
			
			List<FilmIndustryDataRequestListener> listeners = mRequestListeners.get(reqType);
			if (listeners != null) {
				
				if (listeners.contains(listener)) {
					listeners.remove(listener);
				}
				
				if (listeners.isEmpty()) {
					mRequestListeners.remove(reqType);
				}
				
			}
					
		}
	}
	
	/**
	 * Drops any still-queued message of the same type, so rapid calls collapse into one carrying
	 * the latest params; a request already being handled is unaffected.
	 */
	public void requestCinemaData(int reqType, Object params) {
		mRequestHandler.removeMessages(reqType);
		mRequestHandler.sendMessage(mRequestHandler.obtainMessage(reqType,  params));
	}
	
	/**
	 * 获取影院区域信息
	 */
	public List<FilmDistrict> getCinemaDistricts() {
		return null;
	}
	
	/**
	 * 获取当前默认影院的信息
	 */
	public FilmCinema getDefaultCinema() {
		return null;
	}
	
	/**
	 * 获取影院影厅信息
	 */
	public List<ShowRoom> getCinemaShowRooms() {
		return null;
	}
	
	/**
	 * Calls a copy of the list, so a listener may add or remove itself during its callback; the
	 * lock is reentrant for this thread.
	 */
	private void onResponse(int reqType, int error) {
		synchronized (mRequestListeners) {
			List<FilmIndustryDataRequestListener> listeners = mRequestListeners.get(reqType);
			if (listeners != null) {
				for (FilmIndustryDataRequestListener listener : new ArrayList<FilmIndustryDataRequestListener>(listeners)) {
					listener.onResponse(reqType, error);
				}
			}
		}
	}
}

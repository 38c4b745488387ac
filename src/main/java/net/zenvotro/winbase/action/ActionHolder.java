/*
 * Builds, once per process, a static map from action type to the ActionProcess subclasses that
 * handle it, ordered from highest to lowest priority. The constructor hands the build to a single
 * low-priority background thread, and getActionProcessClass waits on that task before it reads.
 * Class names come from action_table.xml, from a scan of the APK's dex for CRM packages, or from
 * the SharedPreferences cache that earlier scans wrote. The cache is reused until needReInit asks
 * for a rescan.
 */
package net.zenvotro.winbase.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsApplication;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 扫描加载动作的数据结构，第一次遍历扫描，进行缓存。优先级，序列配置相关操作。
 * 
 */
public class ActionHolder {

	private static final String TAG = ActionHolder.class.getSimpleName();

	private static final String SHARED_ACTION_MAP = "action_map";

	private static final String SHARED_INIT_VERSION = "dex_scan_version";

	private SharedPreferences mSharedPreferences;

	private static ActionHolder sHolder;

	/**
	 * 动作的数据结构
	 */
	private static SparseArray<List<Class<?>>> sActionClasses = new SparseArray<List<Class<?>>>();

	private static String APP_PACKAGE = null;

	/**
	 * Class names that contain this character, the nested and anonymous classes, are excluded from
	 * the dex scan.
	 */
	private static String RES_PACKAGE = "$";

	private static final String BASE_PACKAGE = "net.zenvotro.winbase";

	private static final String CRM_PACKAGE = "net.zenvotro.wincrm";

	private static final String CRM_ACTION = CRM_PACKAGE + ".frame.action";

	private ExecutorService mExecutorService;

	private Future<?> mInitFuture;

	private static boolean sProcessNow = false;

	private ActionHolder(Context context) {
		mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setPriority(Thread.NORM_PRIORITY - 1);
				return t;
			}
		});
		mSharedPreferences = context.getSharedPreferences(SHARED_ACTION_MAP,
				Context.MODE_PRIVATE);
		APP_PACKAGE = context.getPackageName();

		// 初始化动作map
		if (sActionClasses.size() == 0) {
			mInitFuture = mExecutorService.submit(new InitRunnable());
		}
	}
	
	/**
	 * 获取实例
	 * @param context
	 * @return {@link ActionHolder}
	 */
	public static synchronized ActionHolder getInstance(Context context) {
		if (null == sHolder) {
			sHolder = new ActionHolder(context);
		}

		return sHolder;
	}

	/**
	 * 返回指定类型的所有处理动作
	 * 
	 * @param type
	 * @return 返回某动作的所有处理类
	 */
	public List<Class<?>> getActionProcessClass(int type) {

		// An action fired right after the process starts waits for the first scan.
		try {
			if (mInitFuture != null) {
				mInitFuture.get();
			}
		} catch (Exception e) {
			// A failed or interrupted scan is only logged, and the lookup then reads whatever the
			// map holds.
			WinLog.e(TAG, e.getMessage());
		}
		List<Class<?>> clsClass = sActionClasses.get(type);
		if (clsClass != null) {
			WinLog.D(TAG, "get the class for type:" + type + "--->num:"
					+ clsClass.size());
		}
		// Returns null when no class handles this type.
		return clsClass;
	}

	/**
	 * 判断是否是CRM程序
	 * @param context
	 * @return boolean
	 */
	private boolean isCRMApplication(Context context) {
		// CRM packages scan the whole dex; other apps, such as poly.net.zenvotro.wincrm, read
		// action_table.xml.
		return context.getPackageName().startsWith(CRM_PACKAGE);
	}

	/**
	 * 获取程序apk文件路径
	 * @return 文件路径
	 */
	private String getApkFilePath() {
		ApplicationInfo ai = WinBase.getApplication().getApplicationInfo();
		return ai != null ? ai.sourceDir : null;
	}

	/**
	 * 判断是否需要重新加载动作处理数据结构
	 * 
	 * @param context
	 * @return 是否需要重新加载
	 */
	private boolean needReInit(Context context) {
		boolean ret = false;
		// 判断为空
		Map<String, ?> all = mSharedPreferences.getAll();
		// An empty cache forces a full scan, as on first launch.
		if (all == null || all.size() <= 0) {
			ret = true;
		}
		// 判断版本号，优化升级
		String version = WinBaseShared.getShared(context,
				SHARED_INIT_VERSION);

		// A missing stored version does not force a rescan on its own; only a stored version that
		// differs from the running app's version does.
		if (!TextUtils.isEmpty(version)) {
			if (!version.equals(UtilsApplication
					.getApplicationVersion(context))) {
				ret = true;
			}
		}
		// 判断提交标示
		String sid = WinProperty.getInstance().getParameter("SVN_ID");
		// Builds whose SVN_ID is local_build rescan every time the task runs.
		if ("local_build".equals(sid)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 加载动作处理类，并按优先级登记
	 * 
	 * @param name
	 * @param save
	 */
	private Class<?> instanceProcessClass(String name, boolean save) {
		Class<?> cls = null;
		ActionProcess ap = null;
		try {
			cls = getClass().getClassLoader().loadClass(name);
			// ActionProcess itself is skipped by simple name, and only its subclasses are
			// instantiated. Each needs an accessible no-argument constructor; otherwise the
			// exception is logged and the class stays out of the map, though it is still returned.
			if (!cls.getSimpleName().equals(
					ActionProcess.class.getSimpleName())) {
				if (ActionProcess.class.isAssignableFrom(cls)) {
					try {
						ap = (ActionProcess) (cls.newInstance());
						if (save) {
							// The cache key is type*priority, e.g. 3*50. Two classes with the same
							// type and priority share one key, so the later name overwrites the
							// earlier one in the cache.
							String keyString = ap.getType() + "*"
									+ ap.getPriority();
							mSharedPreferences.edit().putString(keyString, name)
									.commit();
						}
						List<Class<?>> list = sActionClasses
								.get((ap.getType()));
						if (list == null) {
							list = new ArrayList<Class<?>>();
						}
						int index = 0;
						int n = list.size();
						// Finds the insertion point for descending priority: index moves past
						// entries of higher or equal priority and stops at the first lower one, so
						// equal priorities keep their arrival order. With [100, 50], a new 80 goes
						// to index 1 and a new 50 to index 2. Each existing class is instantiated
						// again to read its priority.
						for (int i = 0; i < n; i++) {
							Class<?> existCls = list.get(i);
							ActionProcess eap = (ActionProcess) existCls
									.newInstance();
							if (eap.getPriority() < ap.getPriority()) {
								break;
							} else if (eap.getPriority() == ap.getPriority()) {// 理论上不能存在
								WinLog.W(TAG, "the two class has the same priority:" + existCls.getSimpleName() + " and " + cls.getSimpleName());
							}
							index++;
						}
						list.add(index, cls);
						sActionClasses.put(ap.getType(), list);
					} catch (InstantiationException e) {
						WinLog.e(TAG, e.getMessage());
					} catch (IllegalAccessException e) {
						WinLog.e(TAG, e.getMessage());
					}
				}
			}
		} catch (ClassNotFoundException e) {
			WinLog.e(TAG, e.getMessage());
		}
		return cls;
	}

	/**
	 * 保存dex初始化的版本
	 */
	private void saveDexInitVersion() {
		WinBaseShared.setShared(WinBase.getApplication(),
				SHARED_INIT_VERSION,
				UtilsApplication.getApplicationVersion(WinBase.getApplication()));
	}

	/**
	 * 初始化动作处理类的任务
	 * 
	 */
	private class InitRunnable implements Runnable {

		@Override
		public void run() {

			// The static flag lets the scan body run at most once per process.
			if (!sProcessNow) {
				sProcessNow = true;
				WinLog.E(TAG, "~~~~~~~~~~~~~~~~~~~~~~start deal with the dex");

				if (needReInit(WinBase.getApplication())) {
					// Non-CRM apps take class names from action_table.xml, and the version is
					// saved after every listed name has been tried.
					if (!isCRMApplication(WinBase.getApplication())) {
						ActionConfigParser parser = new ActionConfigParser();
						SparseArray<String> clsArray = parser.getActionProcess();
						int n = clsArray.size();
						for (int i = 0; i < n; i++) {
							instanceProcessClass(clsArray.valueAt(i), true);
						}
						saveDexInitVersion();
					} else {
						String apkFile = getApkFilePath();
						try {
							// The APK is loaded as a dex into the app's private dex directory as
							// load.odex so that every class name it contains can be enumerated.
							DexFile dexFile = DexFile.loadDex(apkFile,
									WinBase.getApplication().getDir("dex", 0).getAbsolutePath() +
										File.separator + "load.odex", 0);
							if (dexFile != null) {
								Enumeration<String> classes = dexFile
										.entries();
								if (classes != null) {
									while (classes.hasMoreElements()) {
										String name = classes.nextElement();
										// Keeps classes under the library package, the app package
										// or the CRM action package, leaving out names that
										// contain $.
										if ((name.contains(BASE_PACKAGE)
												|| name.contains(APP_PACKAGE)
												|| name.contains(CRM_ACTION))
												&& !name.contains(RES_PACKAGE)) {
											instanceProcessClass(name, true);
										}
									}

									// The version is saved only after the enumeration completes;
									// an IOException skips it.
									saveDexInitVersion();
								}
							}
						} catch (IOException e) {
							WinLog.e(TAG, e.getMessage());
						}
						
						WinLog.E(TAG, "~~~~~~~~~~~~~~~~~~~~~~end deal with the dex");
					}
				} else {
					// Cached path: each stored class name is loaded again with save false, so the
					// cache is not rewritten, and the insertion sort restores priority order
					// whatever order the entries come in.
					Map<String, String> all = (Map<String, String>) mSharedPreferences
							.getAll();
					Set<Map.Entry<String, String>> sets = all.entrySet();
					for (Map.Entry<String, String> ent : sets) {
						String className = ent.getValue();
						instanceProcessClass(className, false);
					}
				}
			}
		}
	}
}

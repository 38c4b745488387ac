/*
 * Unpacks zip archives into one flat folder and deletes single files or whole directory trees. It
 * also removes downloaded videos in DirConstants.DEFAULT_VIDEO_DIR whose names no longer match any
 * known film. Film names come either from TicketData's current Result601 or from the 601 results
 * that OrderPersist stores for each cinema in CinemaManager. A video's base name is its file name
 * cut before the last "-", or else before the last ".". That base name matches a film name when
 * either one contains the other, or when both are longer than 3 characters and share their first
 * three. DeleteOverDuePictures keeps only image entries whose path contains the current POI.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.parser.model.DownloadItemModel;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;

public class FileUtil {

	public static List<String> unZipFiles(String zipFile, String folderPath,
			String tmpFolderName) throws IOException {
		File zip = new File(zipFile);
		return unZipFiles(zip, folderPath, tmpFolderName);
	}

	/**
	 * Flattens the archive: each entry goes directly under folderPath + tmpFolderName, whatever
	 * its folders, and the method returns the written paths. folderPath must end with a separator
	 * because none is added between it and the folder name.
	 */
	private static List<String> unZipFiles(File zipFile, String folderPath,
			String tmpFolderName) throws IOException {
		List<String> paths = new ArrayList<String>();
		ZipFile zf = new ZipFile(zipFile);
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			// 去掉最前面的文件夹名
			String name = entry.getName();
			if (name.contains("/")) {
				name = name.replaceAll(".*/", tmpFolderName + "/");
			} else {
				name = tmpFolderName + File.separator + name;
			}
			InputStream in = zf.getInputStream(entry);
			String str = folderPath + name;
			// Added before the directory check, so the result also holds paths of directory
			// entries.
			paths.add(str);
			// The parent directory is everything before the last separator and is created on
			// demand.
			File desDir = new File(str.substring(0, str.lastIndexOf(File.separator)));
			if (!desDir.exists()) {
				desDir.mkdirs();
			}
			File desFile = new File(str);
			// A directory entry such as "a/" maps to ".../tmp/", which already exists after
			// mkdirs, so no file is written for it.
			if (desFile.isDirectory()) {
				continue;
			}
			OutputStream out = new FileOutputStream(desFile);
			byte[] buffer = new byte[1024];
			int realLength;
			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
			out.flush();
			in.close();
			out.close();
		}
		return paths;
	}

	/**
	 * Deletes directorypath/filename whether it is a file or a whole tree; does nothing if it does
	 * not exist.
	 */
	public static void deleteFiles(String directorypath, String filename) {

		if (!directorypath.endsWith(File.separator))// 如果不是路径分隔符则在其后面加一个路径分隔符
		{// 当directorypath不以/或\结尾时，则自动添加
			directorypath = directorypath + File.separator;
		}
		File deletepathfile = new File(directorypath + filename);
		if (deletepathfile.exists()) {
			recursionDeleteFile(deletepathfile);// 是文件或者是目录
		}
	}

	/**
	 * 根据需求，传入路径递归删除 删除指定文件夹下所有文件
	 *
	 * @param directorypath
	 *            路径
	 */
	public static void deleteDirectory(String directorypath) {
		// Deletes files, recurses into subfolders, then removes the now-empty folder itself. A
		// path that is missing or not a directory is left alone.
		if (!directorypath.endsWith(File.separator))// 如果不是路径分隔符则在其后面加一个路径分隔符
		{// 当directorypath不以/或\结尾时，则自动添加
			directorypath = directorypath + File.separator;
		}
		File dirFile = new File(directorypath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			// 循环把文件夹中的文件删除
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile())// 如果是文件，就删除文件
				{
					files[i].delete();
				} else { // 是文件夹，就删掉子文件和自己
					deleteDirectory(files[i].getAbsolutePath());
				}
			}
			dirFile.delete();//delete directory

		}

	}


	/**
	 * Children are deleted before their parent because File.delete fails on a non-empty directory.
	 */
	private static void recursionDeleteFile(File file) {

		if (file.isFile())// 表示该文件不是文件夹
		{
			file.delete();
		} else {
			if (file.isDirectory())// 表示该文件是文件夹
			{
				File[] childFile = file.listFiles();
				// 如果文件夹为空
				if (childFile == null || childFile.length == 0) {
					file.delete();
				} else {
					for (File f : childFile) {
						recursionDeleteFile(f);
					}
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns the first non-"tmp" file whose base name matches, in listFiles order, or null. For
	 * example, "Movie（3D）" is cut at the full-width parenthesis to "Movie", which matches
	 * "Movie-1080.mp4".
	 */
	public static File getVideoFile(String filmName) {
		if (filmName.contains("\uff08")) {
			filmName = filmName.substring(0, filmName.indexOf("\uff08"));
		}
		File rootFile = new File(DirConstants.DEFAULT_VIDEO_DIR);
		File[] files = rootFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().endsWith("tmp")) {
					String videoName = null;
					if (file.getName().contains("-")) {
						// A file name with neither "-" nor "." leaves videoName null and is
						// skipped.
						videoName = file.getName().substring(0, file.getName().lastIndexOf("-"));
					} else if (file.getName().contains(".")) {
						videoName = file.getName().substring(0, file.getName().lastIndexOf("."));
					}
					if (!Util.isEmpty(videoName) && filmName != null) {
						if (filmName.contains(videoName) || videoName.contains(filmName)) {
							return file;
						} else if (filmName.length() > 3 && videoName.length() > 3) {
							String name = filmName.substring(0, 3);
							String video = videoName.substring(0, 3);
							if (name.equals(video)) {
								return file;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same matching rule as getVideoFile, but on a raw file name without the "tmp" filter or the
	 * parenthesis cut. Null inputs give false.
	 */
	public static boolean isNameMatch(String videoName, String filmName) {
		boolean matched = true;
		if (videoName != null && filmName != null) {
			if (videoName.contains("-")) {
				videoName = videoName.substring(0, videoName.lastIndexOf("-"));
			} else if (videoName.contains(".")) {
				videoName = videoName.substring(0, videoName.lastIndexOf("."));
			}
			if (!Util.isEmpty(videoName)) {
				if (filmName.contains(videoName) || videoName.contains(filmName)) {
					return matched;
				} else if (filmName.length() > 3 && videoName.length() > 3) {
					String name = filmName.substring(0, 3);
					String video = videoName.substring(0, 3);
					if (name.equals(video)) {
						return matched;
					}
				}
			}
			matched = false;
		} else {
			matched = false;
		}
		return matched;
	}

	/**
	 * Deletes every non-"tmp" video that matches no film in the current Result601. An exception
	 * stops the loop, and any remaining files are kept.
	 */
	public static void DeleteOverDueVideoIn601() {
		try {
			String videoName = null;
			File rootFile = new File(DirConstants.DEFAULT_VIDEO_DIR);
			File[] files = rootFile.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.getName().endsWith("tmp")) {
						videoName = null;
						if (file.getName().contains("-")) {
							videoName = file.getName().substring(0, file.getName().lastIndexOf("-"));
						} else if (file.getName().contains(".")) {
							videoName = file.getName().substring(0, file.getName().lastIndexOf("."));
						}
						if (!isFilmExistsIn601(videoName)) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void DeleteVideos() {
		try {
			File rootFile = new File(DirConstants.DEFAULT_VIDEO_DIR);
			File[] files = rootFile.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans every film without stopping early and reports whether any of them matched.
	 */
	private static boolean isFilmExistsIn601(String videoName) {
		boolean matched = false;
		for (Film film : TicketData.getResult601().films) {
			String filmName = film.name;
			if (filmName.contains("\uff08")) {
				filmName = filmName.substring(0, filmName.indexOf("\uff08"));
			}
			if (!Util.isEmpty(videoName) && filmName != null) {
				if (filmName.contains(videoName) || videoName.contains(filmName)) {
					matched = true;
				} else if (filmName.length() > 3 && videoName.length() > 3) {
					String name = filmName.substring(0, 3);
					String video = videoName.substring(0, 3);
					if (name.equals(video)) {
						matched = true;
					}
				}
			}
		}
		return matched;
	}

	/**
	 * 删除不属于当前店铺的图片
	 */
	public static void DeleteOverDuePictures() {
		try {
			String poi = LocationHelper.getPOI(WinCRMApp.getApplication());
			File rootFile = new File(DirConstants.DEFAULT_IMG_DIR);
			File[] files = rootFile.listFiles();
			for (File file : files) {
				String str = file.getAbsolutePath();
				if (!str.contains(poi)) {
					if (file.isDirectory()) {
						FileUtil.deleteDirectory(file.getAbsolutePath());
					} else {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True (overdue) when either argument is null or no model's base name contains videoName.
	 * Unlike the film rule, containment is checked only one way.
	 */
	private static boolean OverDueIn398(String videoName, ArrayList<DownloadItemModel> models) {
		if (videoName == null || models == null) {
			return true;
		}
		for (int i = 0;i < models.size();i++) {
			DownloadItemModel model = models.get(i);
			String modelName = null;
			if (model.mInfo.contains("-")) {
				modelName = model.mInfo.substring(0, model.mInfo.lastIndexOf("-"));
			} else if (model.mInfo.contains(".")) {
				modelName = model.mInfo.substring(0, model.mInfo.lastIndexOf("."));
			}
			if (!Util.isEmpty(modelName) && modelName.contains(videoName)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when no film name in the map contains videoName.
	 */
	private static boolean OverDueIn601(String videoName, Map<String, String> films) {
		if (videoName == null) {
			return true;
		}
		Iterator iter = films.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object val = entry.getValue();
			if (!Util.isEmpty((String) val) && ((String) val).contains(videoName)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A video is deleted only if both the download models and every cinema's stored 601 films
	 * disown it.
	 */
	public static void deleteOverDueVideo(ArrayList<DownloadItemModel> models) {
		Map<String, String> films = new HashMap<>();
		Map<String, Object> cinemas = CinemaManager.getInstance().getCinemas();
		Iterator<Map.Entry<String, Object>> it = cinemas.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String poi = entry.getKey();

			String sp601 = OrderPersist.getSp601ByPOI(poi);
			if (Util.notEmpty(sp601)) {
				Result601 result = new Result601();
				result.errCode = 0;
				result.parse(sp601);

				for (int i = 0;i < result.films.size();i++) {
					// Keyed by film id, so a film listed by several cinemas is stored once, with
					// the name seen last.
					films.put(result.films.get(i).id, result.films.get(i).name);
				}
			}
		}
		// With no stored film names at all, the method returns and deletes nothing.
		if (films.size() == 0) {
			return;
		}
		File file = new File(DirConstants.DEFAULT_VIDEO_DIR);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0;i < files.length;i++) {
				String videoName = null;
				// Only names ending in "mp4" go on; ".mp4.tmp" partial downloads and other files
				// are skipped.
				if (files[i].getName().endsWith("mp4")) {

				} else if (files[i].getName().endsWith(".mp4.tmp")) {
					continue;
				} else {
					continue;
				}
				if (files[i].getName().contains("-")) {
					videoName = files[i].getName().substring(0, files[i].getName().lastIndexOf("-"));
				} else if (files[i].getName().contains(".")) {
					videoName = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
				}
				// For example, "Movie-1080.mp4" gives "Movie", which is kept if any model base
				// name or film name contains "Movie".
				if (!Util.isEmpty(videoName)
						&& OverDueIn398(videoName, models)
						&& OverDueIn601(videoName, films)) {
					System.out.println("delete video " + files[i].getName());
					files[i].delete();
				}
			}
		}
	}
}

package com.bralalio.core.io;

import com.bralalio.core.code.Base64;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static helpers that resolve paths under one root. A non-daemon timer deletes expired dated TEMP
 * subdirectories once a day.
 */
public class FileFactory {

	private static String BASE_PATH = "";
	private static String TEMP_DIR = "TEMP";	
	private static Timer sm_timer = new Timer(false);
	
	public static void setRootPath(String path){
		// Backslashes become forward slashes and one trailing separator is dropped, so later joins
		// add exactly one separator.
		BASE_PATH = path.replace("\\", "/");
		if(path.endsWith("/") || path.endsWith("\\")){
			BASE_PATH = BASE_PATH.substring(0, path.length()-1);
		}
	}
	
	public static String getRootPath(){
		return BASE_PATH;
	}
	
	public static String getRootPath(boolean bEndWithSeparator){
		return bEndWithSeparator?new StringBuilder(BASE_PATH).append(File.separator).toString() : BASE_PATH;
	}
	
	public static File getNormalFile(String path){
		// A leading separator is stripped so that joining with the root never doubles it.
		boolean bStartWithSeparator = path.startsWith("/") || path.startsWith("\\");
		File retFile = null;
		if(bStartWithSeparator){
			retFile = new File(new StringBuilder(BASE_PATH).append(File.separator).append(path.substring(1)).toString());
		}else{
			retFile = new File(new StringBuilder(BASE_PATH).append(File.separator).append(path).toString());
		}		
		// Creates missing parent directories as a side effect. The file itself is not created.
		retFile.getParentFile().mkdirs();
		return retFile;
	}
	
	public static File getTempFile(String path) {
		return getTempFile(path, 60 * 60 * 24);
	}
	
	/**
	 * The subdirectory is named yyyyMMdd for the day the file expires (now plus second). With the
	 * default 86400 seconds, a file goes into tomorrow's folder.
	 */
	public static File getTempFile(String path, int second){
		boolean bStartWithSeparator = path.startsWith("/") || path.startsWith("\\");
		File retFile = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.SECOND, second);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String subDir = df.format(calendar.getTime());
		if(bStartWithSeparator){
			retFile = new File(new StringBuilder(BASE_PATH).append(File.separator).append(TEMP_DIR).append(File.separator).append(subDir).append(File.separator).append(path.substring(1)).toString());
		}else{
			retFile = new File(new StringBuilder(BASE_PATH).append(File.separator).append(TEMP_DIR).append(File.separator).append(subDir).append(File.separator).append(path).toString());
		}
		retFile.getParentFile().mkdirs();
		return retFile;
	}
	
	public static String getNormalFilePath(String path){
		return getNormalFile(path).getAbsolutePath();
	}
	
	public static String getTempFilePath(String path){
		return getTempFile(path).getAbsolutePath();
	}
	
	public static String getNormalFileUrl(String path){
		return new StringBuilder("/file/").append(Base64.encode(path)).toString();
	}
	
	/**
	 * Builds the same TEMP/day/path as the default getTempFile, relative to the root, and then
	 * encodes it as a normal file URL.
	 */
	public static String getTempFileUrl(String path){
		boolean bStartWithSeparator = path.startsWith("/") || path.startsWith("\\");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.SECOND, 60 * 60 * 24);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String subDir = df.format(calendar.getTime());
		if(bStartWithSeparator){
			path = new StringBuilder(TEMP_DIR).append(File.separator).append(subDir).append(File.separator).append(path.substring(1)).toString();
		}else{
			path = new StringBuilder(TEMP_DIR).append(File.separator).append(subDir).append(File.separator).append(path).toString();
		}
		return getNormalFileUrl(path);
	}
	
	/**
	 * Accepts names that sort before today's yyyyMMdd. Because the format is fixed-width digits,
	 * string order matches date order, and today's folder is kept.
	 */
	static class ExpiredDirectoryFilter implements FilenameFilter {

		private String m_maxDir = null;

		public ExpiredDirectoryFilter() {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			m_maxDir = df.format(new Date());
		}

		public boolean accept(File dir, String name) {
			if(m_maxDir.compareTo(name) > 0){
				return true;
			}
			return false;
		}

	}
	
	private static void clearExpiredTempFiles(){
		File tempRoot = new File(new StringBuilder(BASE_PATH).append(File.separator).append(TEMP_DIR).toString());
		if(!tempRoot.exists()){
			return;
		}
		File[] fileList = tempRoot.listFiles(new ExpiredDirectoryFilter());
		for(int i=0; i<fileList.length; i++){
			deleteFiles(fileList[i]);
		}
	}
	
	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory.
	 * Exceptions are swallowed per entry, so siblings are still attempted.
	 */
	private static void deleteFiles(File file){
		try{
			if(file.exists()){
				if(file.isDirectory()){
					File[] childs = file.listFiles();
					for(int i=0; i<childs.length; i++){
						deleteFiles(childs[i]);
					}
				}
				file.delete();
			}
		}catch(Exception ex){
			
		}
	}
		
	/**
	 * Each run schedules the next one-shot run, which chains into a daily sweep.
	 */
	static class CleanUpTempFileWorker extends TimerTask {
		@Override
		public void run() {
			clearExpiredTempFiles();
			scheduleClearTempFileWorkerRunOnce();
		}
	}
	
	private static void scheduleClearTempFileWorkerRunOnce(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// hour 25 rolls over to 1 AM of the next day
		calendar.set(Calendar.HOUR_OF_DAY, 25);
		sm_timer.schedule(new CleanUpTempFileWorker(),calendar.getTime());
	}
	
	static{
		// The first sweep is scheduled when the class loads.
		scheduleClearTempFileWorkerRunOnce();
	}

}

/*
 * Maps relative paths onto files under an application root, an app home directory, and a dated
 * TEMP folder beneath the root, and turns such paths into Base64-encoded URLs. setRootPath and
 * setAppHomePath should run before files are resolved, because both paths start empty. A temp file
 * goes into a TEMP/yyyyMMdd folder named for the day its lifetime ends. A timer started at class
 * load runs in the 1 o'clock hour each day, deletes TEMP folders dated before today and
 * reschedules itself. Every resolving method first rejects paths containing two dots.
 */
package com.bralalio.core.io;

import com.bralalio.core.code.Base64;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件路径工厂类
 * 一般用包处理普通路径下的文件和临时目录下的文件
 */
public class FileFactory {
    //应用的根目录
    private static String BASE_PATH = "";
    //操作系统的临时目录
    private static String TEMP_ROOT = "";
    //统一用TEMP做为临时文件夹的名称
    private static String TEMP_DIR = "TEMP";
    private static String APP_HOME_PATH = "";

    /**
     * Non-daemon timer shared by every cleanup run; each run queues the next one on it.
     */
    private static Timer sm_timer = new Timer(false);

    static {
        // Finds the system temp directory by creating and deleting a probe file, falling back to
        // the java.io.tmpdir property if that fails; one trailing separator is then stripped.
        try {
            File tempFile = File.createTempFile("FileFactory", ".tmp");
            TEMP_ROOT = tempFile.getParentFile().getAbsolutePath();
            tempFile.delete();
        } catch (IOException e) {
            //如果没有权限写入临时文件的情况下，则获取TEMP ROOT值
            TEMP_ROOT = System.getProperty("java.io.tmpdir");
        }
        if (TEMP_ROOT != null
                && (TEMP_ROOT.endsWith("/") || TEMP_ROOT.endsWith("\\"))) {
            TEMP_ROOT = TEMP_ROOT.substring(0, TEMP_ROOT.length() - 1);
        }

        scheduleClearTempFileWorkerRunOnce();
    }

    /**
     * Turns backslashes into slashes and drops one trailing separator, e.g. "C:\app\" becomes
     * "C:/app"; the substring uses the original length, which matches because replace keeps the
     * length. TEMP_ROOT is also pointed at the new root.
     */
    public static void setRootPath(String path) {
        BASE_PATH = path.replace("\\", "/");
        if (path.endsWith("/") || path.endsWith("\\")) {
            BASE_PATH = BASE_PATH.substring(0, path.length() - 1);
        }
        TEMP_ROOT = BASE_PATH;
    }
    
    /**
     * Same normalization as setRootPath, e.g. "/opt/app/" becomes "/opt/app"; a null path throws
     * NullPointerException.
     */
    public static void setAppHomePath(String path){
        APP_HOME_PATH = path.replace("\\", "/");
        if (path.endsWith("/") || path.endsWith("\\")) {
                APP_HOME_PATH = APP_HOME_PATH.substring(0, path.length() - 1);
        }
    }

    public static String getRootPath() {
        return BASE_PATH;
    }

    public static String getRootPath(boolean bEndWithSeparator) {
        return (bEndWithSeparator ? BASE_PATH + File.separator : BASE_PATH);
    }
    
    /**
     * Drops one leading separator, so "/conf/a.xml" and "conf/a.xml" give the same file under
     * APP_HOME_PATH; unlike getNormalFile, no directories are created.
     */
    public static File getAppFile(String path){
        checkFilePath(path);
        boolean bStartWithSeparator = path.startsWith("/") || path.startsWith("\\");
        File retFile = null;
        if (bStartWithSeparator) {
            retFile = new File(APP_HOME_PATH + File.separator + path.substring(1));
        }else{
            retFile = new File(APP_HOME_PATH + File.separator + path);
        }
        return retFile;
    }

    /**
     * Rejects any path with two consecutive dots anywhere, so "a..b.txt" is refused as well as
     * "../x"; a null path throws NullPointerException here.
     */
    private static void checkFilePath(String path) {
        if (path.indexOf("..") >= 0) {
            throw new IllegalArgumentException(path);
        }
    }
    
    /**
     * The Base64 of the unchanged path follows the prefix directly, with no separator in between.
     */
    public static String getAppFileUrl(String path){
        checkFilePath(path);
        return ("/file/app" + Base64.encode(path));
    }

    /**
     * Resolves under BASE_PATH like getAppFile, and also creates the missing parent directories so
     * callers can write to the returned file at once.
     */
    public static File getNormalFile(String path) {
        checkFilePath(path);
        boolean bStartWithSeparator = path.startsWith("/") || path.startsWith("\\");
        File retFile = null;
        if (bStartWithSeparator) {
            retFile = new File(BASE_PATH + File.separator + path.substring(1));
        } else {
            retFile = new File(BASE_PATH + File.separator + path);
        }
        //确保输出文件的目录是存在的
        retFile.getParentFile().mkdirs();

        return retFile;
    }

    /**
     * 获取默认一天生命期的临时文件
     */
    public static File getTempFile(String path) {
        return getTempFile(path, 86400);
    }

    /**
     * The day folder is today's date plus the lifetime in seconds. With 86400, a file requested on
     * day D lands in TEMP/D+1; cleanup removes only folders dated before the current day, so it is
     * deleted in the first run after D+1. A lifetime of zero names today's folder.
     */
    public static File getTempFile(String path, int second) {
        checkFilePath(path);
        boolean bStartWithSeparator = path.startsWith("/")
                || path.startsWith("\\");
        File retFile = null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, second);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String subDir = df.format(calendar.getTime());
        if (bStartWithSeparator) {
            retFile = new File(BASE_PATH + File.separator + TEMP_DIR
                    + File.separator + subDir + File.separator + path.substring(1));
        } else {
            retFile = new File(BASE_PATH + File.separator + TEMP_DIR
                    + File.separator + subDir + File.separator + path);
        }
        // Creates the day folder and any subfolders of the path.
        retFile.getParentFile().mkdirs();

        return retFile;
    }


    /**
     * 获取实际的物理路径
     */
    public static String getNormalFilePath(String path) {
        return getNormalFile(path).getAbsolutePath();
    }

    public static String getTempFilePath(String path) {
        return getTempFile(path).getAbsolutePath();
    }


    /**
     * 得到下载的URL
     */
    public static String getNormalFileUrl(String path) {
        // Only validates and encodes the relative path; the file system is not touched.
        checkFilePath(path);
        return ("/file/" + Base64.encode(path));
    }

    /**
     * 取临时文件的URL
     * Builds the same TEMP/day/path as the default getTempFile, relative to the root, and then
     * encodes it as a normal file URL.
     */
    public static String getTempFileUrl(String path) {
        checkFilePath(path);

        boolean bStartWithSeparator = path.startsWith("/")
                || path.startsWith("\\");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Uses the same fixed one-day offset as getTempFile(path), so the URL matches files
        // created with the default lifetime.
        calendar.add(Calendar.SECOND, 86400);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String subDir = df.format(calendar.getTime());

        if (bStartWithSeparator) {
            path = TEMP_DIR + File.separator + subDir + File.separator + path.substring(1);
        } else {
            path = TEMP_DIR + File.separator + subDir + File.separator + path;
        }
        // The combined path adds only "TEMP", digits and separators, so the second check in
        // getNormalFileUrl passes whenever the first did.
        return getNormalFileUrl(path);
    }


    /**
     * Lists only the day folders the filter reports as expired and deletes each recursively; if
     * TEMP does not exist, nothing happens.
     */
    private static void clearExpiredTempFiles() {
        File tempRoot = new File(BASE_PATH + File.separator + TEMP_DIR);
        if (!tempRoot.exists()) return;
        File[] fileList = tempRoot.listFiles(new ExpiredDirectoryFilter());
        for (int i = 0; i < fileList.length; i++) {
            deleteFiles(fileList[i]);
        }
    }

    /**
     * Deletes children before the directory itself, because File.delete removes a directory only
     * when it is empty; any exception silently ends the work on that branch.
     */
    private static void deleteFiles(File file) {
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] childs = file.listFiles();
                    for (int i = 0; i < childs.length; i++) {
                        deleteFiles(childs[i]);
                    }
                }
                file.delete();
            }
        } catch (Exception ee) {
            return;
        }
    }

    /**
     * Setting HOUR_OF_DAY to 25 on the lenient default calendar rolls over to 1 o'clock the next
     * day and keeps minutes and seconds, e.g. 14:30:10 becomes 01:30:10 tomorrow.
     */
    private static void scheduleClearTempFileWorkerRunOnce() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 25);

        sm_timer.schedule(new CleanUpTempFileWorker(), calendar.getTime());
    }

    static class CleanUpTempFileWorker extends TimerTask {
        /**
         * Catching Exception here keeps a failed cleanup from skipping the reschedule, so the
         * daily chain continues.
         */
        public void run() {
            try {
                FileFactory.clearExpiredTempFiles();
            } catch (Exception exp) {
                //一般错误不抛出,用于维持线程的正常执行
            }
            //设定下一次执行任务
            scheduleClearTempFileWorkerRunOnce();
        }
    }

    //过滤出过期的目录
    static class ExpiredDirectoryFilter implements FilenameFilter {
        //yyyyMMdd的名称格式
        private String m_maxDir = null;

        /**
         * Captures today's date once, in the same yyyyMMdd form as the day folders, giving the
         * filter one fixed cutoff.
         */
        public ExpiredDirectoryFilter() {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            m_maxDir = df.format(new Date());
        }

        /**
         * For eight-digit yyyyMMdd names, string order equals date order, so folders for today and
         * later are kept; any other name that sorts lower is accepted too.
         */
        public boolean accept(File dir, String name) {
            if (m_maxDir.compareTo(name) > 0) return true;
            return false;
        }
    }
}

/*
 * Wraps a native HTTP server, loaded from the tvrhttpd library, behind a process-wide singleton
 * with a three-state lifecycle. init must come first: it wipes and recreates the root directory
 * and moves the state to STOP. startServer then gets a port from native code and starts the
 * server, and stopServer returns the state to STOP. The port getter reports -1 unless the server
 * is running. The static create_publish_content entry turns a requested path ending in
 * photo/<id>.jpg into a JPEG under the root directory, decoded from the MediaStore image with that
 * id.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.log.Logger;

import java.io.File;

import elrelia.support.AppUtils;

public class HttpdManager {

    private static final String TAG = HttpdManager.class.getSimpleName();

    /**
     * NOT_INITIALIZED is left only by init and is never re-entered, so init succeeds once per
     * process; after that the state alternates between STOP and RUNNING.
     */
    private enum HttpdStatus {
        NOT_INITIALIZED,
        STOP,
        RUNNING
    }

    private native static boolean native_start_httpd(String rootDir, int port);
    private native static void native_stop_httpd();
    private native static int native_get_emptytcpport(int baseport);

    private HttpdStatus mHttpdStatus;
	private static HttpdManager sInstance;

	private Context mContext;
	private String mRootDir;
	private int mListeningPort;

    private HttpdManager() {
        mHttpdStatus = HttpdStatus.NOT_INITIALIZED;

        mContext = null;
        mRootDir = null;
        mListeningPort = -1;
    }

    static {
        // The instance is created and the native library loaded when the class initializes, before
        // any native method can be called.
        sInstance = new HttpdManager();
        System.loadLibrary("tvrhttpd");
    }

	public static HttpdManager getInstance() {
		return sInstance;
	}

    public boolean init(Context context, String rootDir) {
        Logger.logVerbose(TAG, "init");

        if (mHttpdStatus != HttpdStatus.NOT_INITIALIZED) {
            Logger.logDebug(TAG, "Error!! already Initialized.");
            return false;
        }

        mContext = context;
        mRootDir = rootDir;

        // Remove contents
        File rootDirFile = new File(mRootDir);
        // Deletes the whole root directory, itself included, so the mkdir below starts empty;
        // mkdir creates only the last path level.
        deleteFilesRecursive(rootDirFile);

        // Create root dir
        rootDirFile.mkdir();

       mHttpdStatus = HttpdStatus.STOP;

        return true;
    }

    public boolean startServer() {
        Logger.logVerbose(TAG, "startServer");

        boolean retVal = true;
        // Proceeds only from STOP. A second call while running, or a call before init, logs and
        // returns false.
        if (mHttpdStatus != HttpdStatus.STOP || mContext == null || mRootDir == null) {
            String errMsg;
            if (mHttpdStatus != HttpdStatus.STOP)
                errMsg = "Error!! Httpd is already running or not initialized.";
            else
                errMsg = "Error!! mContext or mRootDir is null.";

            Logger.logDebug(TAG, errMsg);
            return false;
        }

        // The port returned for base value 57000 is stored even if the start fails;
        // getListeningPort still returns -1 then, because the state stays STOP.
        mListeningPort = native_get_emptytcpport(57000);
        retVal = native_start_httpd(mRootDir, mListeningPort);
        if (retVal) {
            mHttpdStatus = HttpdStatus.RUNNING;
            Logger.logVerbose(TAG, "start httpdServer successfully port = " + mListeningPort);
        } else {
            Logger.logDebug(TAG, "start httpdServer failed port = " + mListeningPort);
        }

        return retVal;
    }

    public void stopServer() {
        Logger.logVerbose(TAG, "stopServer");

        if (mHttpdStatus != HttpdStatus.RUNNING) {
            Logger.logDebug(TAG, "Error!! Httpd is not started.");
            return;
        }

        // The port is reset before the native stop, so getters report -1 from here on.
        mListeningPort = -1;

        native_stop_httpd();

        mHttpdStatus = HttpdStatus.STOP;
    }

    public String getRootDir() {
        Logger.logVerbose(TAG, "getRootDir " + mRootDir);
        if (mHttpdStatus == HttpdStatus.NOT_INITIALIZED) {
            Logger.logDebug(TAG, "Error!! Httpd is not started.");
            return null;
        }

        return mRootDir;
    }

    public int getListeningPort() {

        Logger.logVerbose(TAG, "getListeningPort " + mListeningPort);
        if (mHttpdStatus != HttpdStatus.RUNNING) {
            Logger.logDebug(TAG, "Error!! Httpd is not started.");
            return -1;
        }

        return mListeningPort;
    }

    public String getHttpdRootUrl() {
        return "http://127.0.0.1:"+getListeningPort()+"/";
    }

    /**
     * Returns without writing anything if the row id is negative, the resolver is null, decoding
     * throws, or the bitmap is null. Otherwise it decodes the MediaStore image with that id, saves
     * it as a JPEG at the root dir plus the path, and recycles the bitmap.
     */
    private void createContent(String publishPath, long contentRowId) {
        ContentResolver content = mContext.getContentResolver();

        if(content == null){
            return;
        }
        if (contentRowId < 0) {
            return;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentRowId);

        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(content, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(bmp == null){
            return;
        }

        // Create the 'mhcc/photo' directory if it does not exist yet.
        File photoDir = new File(AppUtils.getMhccDir() + "photo");
        try{
            if(!photoDir.exists()){
                photoDir.mkdirs();
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }

        String fileName;
        // Drops one leading slash, so "/mhcc/photo/7.jpg" becomes "mhcc/photo/7.jpg" before it is
        // appended to the root directory string.
        if (publishPath.startsWith("/"))
            fileName = publishPath.substring(1);
        else
            fileName = publishPath;

        // A request for "/mhcc/photo/<id>.jpg" is written into the photo directory made above.
        AppUtils.saveJpeg(bmp, getRootDir() + fileName);
        bmp.recycle();
    }

    private void createPublishContent(String publishPath) {
        long id = getContentId(publishPath);
        createContent(publishPath, id);
    }

    /**
     * Static entry that forwards to the singleton; init must have run, because createContent uses
     * the stored context.
     */
    public static void create_publish_content(String publishPath) {
        Logger.logVerbose(TAG, "create_publish_content path = "+ publishPath);
        HttpdManager.getInstance().createPublishContent(publishPath);
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory.
     */
    private static void deleteFilesRecursive(File rootDirFile) {

        if (rootDirFile.exists() == false)
            return;

        if (rootDirFile.isFile())
            rootDirFile.delete();
        if (rootDirFile.isDirectory()) {
            File[] files = rootDirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFilesRecursive(files[i]);
            }
            rootDirFile.delete();
        }
    }

    /**
     * For "/mhcc/photo/123.jpg" the parts are "", "mhcc", "photo" and "123.jpg"; the last two
     * match, and the name splits at its first dot into "123", giving 123. "/photo/a.jpg" fails
     * Long.valueOf and keeps -1, as does any path not ending in photo/<name>.jpg, which makes
     * createContent skip it.
     */
    private long getContentId(String publishPath) {
        long id = -1;
        String[] parts = publishPath.split("/");
        if (parts.length >= 2
                && parts[parts.length - 1].endsWith(".jpg")
                && "photo".equals(parts[parts.length - 2])) {
            String[] elms = parts[parts.length - 1].split("\\.", 2);
            try {
                id = Long.valueOf(elms[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.logVerbose(TAG, "getContentId content id = " + id);
        return id;
    }
}

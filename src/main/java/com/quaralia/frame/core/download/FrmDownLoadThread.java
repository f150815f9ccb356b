/*
 * Downloads one URL into a local file as a series of 5 MB byte-range pieces, resuming after
 * whatever length the file already has. run first probes the server once to learn the total size
 * and any server-supplied file name. It then starts one FrmFileDownLoadThread per piece and polls
 * it once a second before starting the next, so pieces run one after another, not in parallel.
 * Progress, pause, stall and completion go to the shared static listener, to the Frame_DownLoad
 * row keyed by downloadId, and to the download manager, which is asked to move on to the next
 * download. Setting cancelDownload from another thread stops both this loop and the running piece.
 */
package com.quaralia.frame.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class FrmDownLoadThread extends Thread{
	/**
	 * Number of pieces; every path in run that downloads reassigns it from the remaining bytes, so
	 * the initial 5 is never used.
	 */
	private int threadNum = 5;
	private int blockSize;
	private int fileSize =0;
	/**
	 * Bytes counted as done before the current piece: the local file length at start plus the size
	 * of each finished piece.
	 */
	private int downloadedSize = 0;
	private Context context;
	private long downloadId;
	String fileName;
	/**
	 * Counts consecutive one-second polls with no new bytes; lastDownloadSize holds the progress
	 * seen at the last poll that moved.
	 */
	int waitTimes;
	int lastDownloadSize;
	
	private static int PerSize = 5; // M//文件内容分超过5M一片
	/**
	 * Stalled polls allowed, about 30 seconds at one poll per second, before the download is
	 * reported as failed.
	 */
	private static int Wait_Times = 30; 
	String threadNo;
	String urlStr;
	File localFile;
	/**
	 * Gets a new id from the download manager, looked up with the application context rather than
	 * the one passed to setContext.
	 */
	public FrmDownLoadThread(String _urlStr,String _fileName){
		urlStr = _urlStr;
		fileName = _fileName;
		downloadId = FrmDownLoadManager.getInstance(com.quaralia.frame.core.app.AppUtil.getApplicationContext()).genDownloadId();
	}
	
	/**
	 * Reuses an existing id, so the status and path updates land on that id's Frame_DownLoad row.
	 */
	public FrmDownLoadThread(String _urlStr,String _fileName,long _downloadId){
		urlStr = _urlStr;
		fileName = _fileName;
		downloadId = _downloadId ;
	}
	
	/**
	 * Static, so one listener serves every download thread; while it is null, run also skips the
	 * start, finish and pause database writes.
	 */
	static FrmDownLoadListener downLoadListener;
	
	public static void setDownloadListener(FrmDownLoadListener mListener){
		downLoadListener = mListener;
	}
	
	public long getDownloadId(){
		return downloadId;
	}
	
	/**
	 * Used for the finish broadcast and for looking up the download manager; with no context the
	 * broadcast is skipped.
	 */
	public void setContext(Context ctxt){
		this.context = ctxt;
	}
	
	@Override
	public void run() {
		waitTimes = 0;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only headers are read from this response before the connection is dropped; the body
			// is fetched later by the piece threads.
			fileSize = conn.getContentLength();
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			List<String> lengths = headerFields.get("Content-Length");
			List<String> ranges = headerFields.get("Content-Range");
			List<String> dispositions = headerFields.get("Content-Disposition");
			conn.disconnect();
			// An explicit Content-Length wins; otherwise the total after '/' in Content-Range is
			// used, e.g. "bytes 0-99/1000" gives 1000. With neither header, the getContentLength
			// value stays, which is -1 when the length is unknown.
			if (lengths != null) {
				fileSize = Integer.parseInt(lengths.get(0));
			} else if (ranges != null) {
				String contentRange = ranges.get(0);
				fileSize = Integer.parseInt(contentRange.substring(contentRange.indexOf("/") + 1));
			}
			localFile = new File(fileName);
			String localFileName = localFile.getName();
			if(dispositions != null){
				String serverFileName = dispositions.get(0);
				// Keeps everything after the first '=', e.g. attachment; filename="a.pdf" becomes
				// a.pdf once the surrounding quotes are stripped.
				if(serverFileName.contains("=")){
					serverFileName = serverFileName.substring(serverFileName.indexOf("=") + 1);
					
					if(serverFileName.startsWith("\"")){
						serverFileName = serverFileName.substring(1);
					}
					if(serverFileName.endsWith("\"")){
						serverFileName = serverFileName.substring(0,serverFileName.length() - 1);
					}
				}
				//中文需要解码
				serverFileName = URLDecoder.decode(serverFileName);
				// 只保留文件名部分，不带目录
				serverFileName = new File(serverFileName).getName();
				// A bare "." or ".." is emptied so it cannot stand in for the local name.
				if (".".equals(serverFileName) || "..".equals(serverFileName)) {
					serverFileName = "";
				}
                // The server name replaces the local one only when it is non-empty and the URL
                // contains the local name; the new path is then saved to the database row.
                if (!TextUtils.isEmpty(serverFileName) && urlStr.contains(localFileName)) {
                    // 判断文件名是否相同(确保不是服务器没带回文件名过来)
                    if (!localFileName.equals(serverFileName)) {
                    	fileName = fileName.replace(localFileName, serverFileName);
                    	localFile = new File(fileName);
                    	//防止本地有同名文件
                    	if(localFile.exists()) {
                    		fileName = fileName.replace(serverFileName,
                    				FrmDownLoadManager.reFileName(localFile.getPath(), serverFileName));
                    		localFile = new File(fileName);
                    	}
                        updateFilePath(fileName);
                    }
                }
            }
			// Status 0 and the total size are written only when a listener is set.
			if(downLoadListener!=null){
				updateDownLoadFileSize(fileSize, downloadId);
				updateDownloadStatus(0,fileSize);
				downLoadListener.onStart(downloadId, fileSize);
			}
			// A missing file has length 0, which selects the fresh-download branch below.
			long localFileSize = localFile.length();
			// 本地文件大小与服务器一致，视为已下载完成
			if (localFileSize == fileSize) {
					
					if(context!=null){
						Intent intent = new Intent("Brocast_Action_Download_Finish");
						intent.putExtra("DownloadId", downloadId);
						context.sendBroadcast(intent);
					}
					
					if (downLoadListener != null) {
						downLoadListener.onPercent(downloadId, fileSize, fileSize);
						downLoadListener.onFinish(downloadId,fileName);
						updateDownloadStatus(4,fileSize);
						FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
						return;
					}
					return;
			}else if (localFileSize != 0) {
				// Pieces cover only bytes not yet on disk: 12 MB total with 2 MB local leaves 10
				// MB, giving 2 pieces and no remainder; with nothing local it gives 2 full pieces
				// plus 1 for the 2 MB remainder, so 3.
				threadNum = (int) (fileSize - localFileSize) / (PerSize * 1024 * 1024);
			} else {
				threadNum = fileSize / (PerSize * 1024 * 1024);
			}
			int remainder = (int) (fileSize - localFileSize) % (PerSize * 1024 * 1024);
			if (remainder != 0) {
				threadNum++;
			}
			blockSize = PerSize * 1024 * 1024;
			// Progress starts from the bytes already on disk, so a resumed download reports its
			// true total.
			downloadedSize = (int) localFileSize;
			lastDownloadSize = downloadedSize;

			// With an unknown size (-1) the existing file is deleted and a single piece is used;
			// inside the loop that piece starts at 0 and asks for bytes up to Integer.MAX_VALUE.
			if (fileSize == -1) {
				localFile.delete();
				threadNum = 1;
			}
			for (int i = 0; i < threadNum; i++) {
				// Piece i covers local + i*block through local + (i+1)*block - 1, e.g. with 2 MB
				// local the first piece is 2097152..7340031; the last piece is cut at fileSize -
				// 1.
				int startPos = (int) (blockSize * i + localFileSize);
				int endPos = (int) ((i + 1) * blockSize - 1 + localFileSize);

				if (endPos >= fileSize) {
					endPos = fileSize - 1;
				}
				if (fileSize == -1) {
					downloadedSize = 0;
					lastDownloadSize = downloadedSize;
					startPos = 0;
					endPos = Integer.MAX_VALUE;
				}
				FrmFileDownLoadThread fdt = new FrmFileDownLoadThread(url, localFile, startPos, endPos,this);
				fdt.setName("Thread" + i);
				fdt.start();
				// The next piece starts only after this one reports finished; the wait can also
				// end on cancel, on a vanished file or on a stall.
				while (!fdt.isFinished()) {
					// On cancel, status 1 is stored with downloadedSize, which counts finished
					// pieces only, not bytes of the running piece.
					if (cancelDownload) {
						Log.i("tracy", "Thread========cancelDownload");
						if (downLoadListener != null) {
							updateDownloadStatus(1,downloadedSize);
							downLoadListener.onPause(downloadId);
							FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
						}
						return;
					}
					sleep(1000);
					// A vanished file removes the database row entirely instead of marking it.
					if(!localFile.exists()){
						removeDownloadById(downloadId);
						downLoadListener.onError(downloadId, "本地文件不存在或被更改");
						return;
					}
					if (downLoadListener != null) {
						if (fileSize == -1) {
							// A total of 0 is reported when the size is unknown.
							downLoadListener.onPercent(downloadId, downloadedSize + fdt.getDownloadSize(), 0);
						} else {
							downLoadListener.onPercent(downloadId, downloadedSize + fdt.getDownloadSize(), fileSize);
						}
					}
					// A poll with no new bytes counts toward the stall limit; lastDownloadSize is
					// never below 0, so the lastDownloadSize < fileSize test is false when
					// fileSize is -1 and stalls are not counted then.
					if(downloadedSize + fdt.getDownloadSize() == lastDownloadSize && lastDownloadSize < fileSize){
						waitTimes++;
					}else{
						waitTimes = 0;
						lastDownloadSize = downloadedSize + fdt.getDownloadSize();
					}
					// After 30 unchanged polls status 2 is stored and the listener gets an error.
					if(waitTimes >= Wait_Times){
						updateDownloadStatus(2,downloadedSize);
						if (downLoadListener != null) {
							downLoadListener.onError(downloadId, "下载文件失败！");
						}
						FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
						return;
					}
				}
				// Adds the finished piece's bytes so the next piece's progress is reported on top
				// of them.
				downloadedSize += fdt.getDownloadSize(); // 加入更新精度 服务listener
			}
			if (downLoadListener != null) {
				// Status 4 stores the total downloaded byte count in FileSize.
				updateDownloadStatus(4,downloadedSize);
				downLoadListener.onFinish(downloadId,fileName);
				FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
			}
			if(context!=null){
				Intent intent = new Intent("Brocast_Action_Download_Finish");
				intent.putExtra("DownloadId", downloadId);
				context.sendBroadcast(intent);
			}
			return;
		} catch (Exception e) {
			if (downLoadListener != null) {
				e.printStackTrace();
				downLoadListener.onError(downloadId,e.getMessage());
				FrmDownLoadManager.getInstance(context).nextDownloadModel(downloadId);
			}
		}
	}
	
	/**
	 * Writes Status and FileSize for this download's row; the parameter shadows the field, so
	 * callers store either the total size or the bytes done so far.
	 */
	void updateDownloadStatus(int status,int fileSize){
		FrmDBOpenHelper dbHelper =  FrmDBOpenHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Status", status);
		cv.put("FileSize", fileSize);
		db.update("Frame_DownLoad", cv, "DownloadId = ?",new String[]{String.valueOf(downloadId)});
	}
	
	/**
	 * Stores the full path and, as Name, the part after the last '/'.
	 */
	void updateFilePath(String filePath){
		FrmDBOpenHelper dbHelper =  FrmDBOpenHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Name", filePath.substring(filePath.lastIndexOf("/") + 1));
		cv.put("LocalPath", filePath);
		db.update("Frame_DownLoad", cv, "DownloadId = ?",new String[]{String.valueOf(downloadId)});
	}
	
	/**
	 * Writes FileSize for the given id without touching Status.
	 */
	void updateDownLoadFileSize(int fileSize,long id){
		FrmDBOpenHelper dbHelper =  FrmDBOpenHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FileSize", fileSize);
		db.update("Frame_DownLoad", cv, "DownloadId = ?",new String[]{String.valueOf(id)});
	}
	
	void removeDownloadById(long id){
		FrmDBOpenHelper dbHelper =  FrmDBOpenHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("Frame_DownLoad", "DownloadId = ?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * Writes the given value to FileSize for id, the same write as updateDownLoadFileSize.
	 */
	void updateDownLoadPercent(int fileSize,long id){
		FrmDBOpenHelper dbHelper =  FrmDBOpenHelper.getInstance();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FileSize", fileSize);
		db.update("Frame_DownLoad", cv, "DownloadId = ?",new String[]{String.valueOf(id)});
	}
	
	/**
	 * Volatile so a value set from another thread is seen by this polling loop and by the piece
	 * thread, which checks it after each buffer it writes.
	 */
	public volatile boolean cancelDownload;
	public void setCancelDownload(boolean cancel){
		cancelDownload = cancel;
	}
}

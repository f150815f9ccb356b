/*
 * Gives a network-disk screen its server requests and local file handling. Each request method
 * fills a task with its parameters and starts it, and the hosting activity receives the result as
 * the task callback; the task id constants tell the requests apart. getLstByJson and
 * getFilesByJson turn the response JSON into folder and file models. Downloaded files are cached
 * under the storage path at attach/netdisk/<Guid>/<Name>; openFile opens that copy or downloads to
 * it, and getFilePath rejects paths that resolve outside the folder. The activity must implement
 * BaseTaskCallBack, because every task start casts it to that type.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseTask.BaseTaskCallBack;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.actys.MOANetDiskCreateFolderActivity;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.quaralia.mobileoa.task.MOAAttachUploadTask;
import com.quaralia.mobileoa.task.MOANetDiskChildFileTask;
import com.quaralia.mobileoa.task.MOANetDiskCreateFileTask;
import com.quaralia.mobileoa.task.MOANetDiskCreateFolderTask;
import com.quaralia.mobileoa.task.MOANetDiskDeleteShareTask;
import com.quaralia.mobileoa.task.MOANetDiskDeleteTask;
import com.quaralia.mobileoa.task.MOANetDiskGetFoldersViewTask;
import com.quaralia.mobileoa.task.MOANetDiskSetShareTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络硬盘
 */
public class MOANetDiskAction extends MOABaseAction{

		/**
		 * 获取顶层文件夹
		 */
		public static final int GetRootFolderTaskId = 1;
		/**
		 * 获取文件列表
		 */
		public static final int GetFilesTaskId =2;
		/**
		 * 创建文件夹
		 */
		public static final int CreateFolderTaskId = 3;
		/**
		 * 创建文件夹对话框
		 */
		public static final int CreateFolderRequestCode = 14;
		/**
		 * 删除文件
		 */
		public static final int DeleteFileTaskId = 5;
		/**
		 * 设置分享
		 */
		public static final int SetShareTaskId = 6;
		/**
		 * 取消分享
		 */
		public static final int DeleteShareTaskId = 7;
		/**
		 * 上传附件
		 */
		public static final int UploadAttchTaskId = 8;
		/**
		 * 创建文件
		 */
		public static final int CreateFileTaskId = 9;
		
		/**
		 * The same activity passed to the constructor; getImgByFileName uses it to reach resources
		 * and assets.
		 */
		public Context context;
		
	
    public MOANetDiskAction(MOABaseActivity _activity) {
        super(_activity);
        context =_activity;
    }
    
    /**
     * 上传路径
     * @return
     */
    public String getImageUrl(){
    	// Fixed temp file name, so each call returns the same path and a new image overwrites the
    	// last one.
    	return AppUtil.getStoragePath() + "/upload/temp.png";
    }
    
    /**
     * 获取顶层目录
     */
    public void getRootFolderLst(String _ParentFolderGuid){
    	// The activity receives the folder list under GetRootFolderTaskId and can hand the
    	// response to getLstByJson.
    	MOANetDiskGetFoldersViewTask foldersViewTask =new MOANetDiskGetFoldersViewTask(MOANetDiskAction.GetRootFolderTaskId, (BaseTaskCallBack) activity);
    	foldersViewTask.ParentFolderGuid = _ParentFolderGuid;
    	foldersViewTask.start();
    }
    
    //获取文件夹列表
	public List<MOANetDiskFolderInfoModel> getLstByJson(JsonObject object) {
		List<MOANetDiskFolderInfoModel> mdata = new ArrayList<MOANetDiskFolderInfoModel>(); 
		// Any failure, such as a missing UserArea or FolderList, is logged and returns the empty
		// list made above.
		try {
			JsonArray folderArray =object.get("UserArea").getAsJsonObject().getAsJsonArray("FolderList");
			mdata =JsonUtil.DocumentJson(folderArray, MOANetDiskFolderInfoModel.class, "FolderInfo");
		} catch (Exception e) {
			LogUtil.Log2Storage("netdiskLst is Null");
		}

		return mdata;
	}
	
	/**
	 * 获取文件列表
	 */
	public void getFilesLst(String _parentguid){
		MOANetDiskChildFileTask filesLst =new MOANetDiskChildFileTask(GetFilesTaskId, (BaseTaskCallBack) activity);
		filesLst.ParentFolderGuid = _parentguid;
		filesLst.start();
	}
	
	public List<MOANetDiskFileInfoModel> getFilesByJson(JsonObject object) {
		List<MOANetDiskFileInfoModel> mdata = new ArrayList<MOANetDiskFileInfoModel>(); 
		// UserArea is read outside the try, so if it is missing the exception reaches the caller;
		// only a missing or malformed ChildFilesList gives an empty list.
		JsonObject userArea = object.get("UserArea").getAsJsonObject();
		try {
			JsonArray filesArray =userArea.get("ChildFilesList").getAsJsonArray();
			mdata =JsonUtil.DocumentJson(filesArray, MOANetDiskFileInfoModel.class, "ChildFilesInfo");
		} catch (Exception e) {
			
		}
		return mdata;
	}
	
	/*
	 * 打开文件，本地不存在时先下载
	 */
	public void openFile(MOANetDiskFileInfoModel moa){
		File itemFile =new File(getFilePath(moa));
		// The cached copy is opened directly; otherwise the file is downloaded to the same path
		// getFilePath returns, so a later call finds it locally.
		if(itemFile.exists()){
			FileOpenUtil.openFile(activity, itemFile);
		}else{
			// getFilePath runs again here and can throw IllegalArgumentException just as it can
			// above.
			new EpointDownloader(activity, MOABaseInfo.getOAInterfaceURL() + File.separator + moa.DownLoadUrl, getFilePath(moa)).start();
		}
		
	}
	
	/*
	 * 获取文件路径
	 */
	public String getFilePath(MOANetDiskFileInfoModel moa){
		String folderPath =AppUtil.getStoragePath() + "/attach/netdisk/";
		// Guid and Name come from server data and are joined into the path as they are.
		String filePath =folderPath + moa.Guid + "/" + moa.Name;
		// Example: Name "../../x" resolves above attach/netdisk, the canonical-path prefix check
		// fails, and the call throws instead of returning the path.
		if (!isInsideFolder(new File(folderPath), new File(filePath))) {
			throw new IllegalArgumentException("invalid netdisk file path");
		}
		return filePath;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling folder such as ".../netdisk2" from passing as
			// inside ".../netdisk"; any IOException counts as outside.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	
			/**
			 * 获取图片
			 */
			 public Bitmap getImgByFileName(String filename) {
		        Bitmap icon = null;
		        String dotName = "article";
		        // The extension is the text after the last dot, e.g. "report.pdf" gives "pdf"; a
		        // name with no dot uses the "article" icon.
		        if (!TextUtils.isEmpty(filename) && filename.contains(".")) {
		            dotName  = filename.substring(filename.lastIndexOf(".")+1);
		        }
		        //尝试assets文件寻找对应扩展名的图片
		        try {
		            InputStream in = context.getResources().getAssets().open("imgRes/attachicon/ico_"+  dotName + "_large@2x.png");
		            icon = BitmapFactory.decodeStream(in);
		            in.close();
		            // If the asset exists but does not decode, the generic article asset is tried
		            // next.
		            if (icon == null) {
		            	   in = context.getResources().getAssets().open("imgRes/attachicon/ico_"+ "article" + "_large@2x.png");
		            	   icon = BitmapFactory.decodeStream(in);
		            	   in.close();
		            }
		        } catch (IOException e) {
		           // Any missing asset ends here and falls back to the bundled drawable.
		           icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_netdisk_article);
		        }
		        return icon;
		    }
			 

				 
	//根据文件大小 转化为kb mb
	public static String FormatFileSize(long fileS) {
		return IOHelp.formatFileSize(fileS);
	}

	public static int dp2px(int dp, Context context) {
		// Uses the device density, e.g. 10 dp at density 2.0 gives 20 px; the int cast drops any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}
	
	/*
	 * 创建文件夹对话框
	 */
	public void createFolderDialog(String _parentguid){

		 	Intent mintent = new Intent(activity,
					MOANetDiskCreateFolderActivity.class);
		 	//传入parentguid
		 	mintent.putExtra("parentguid", _parentguid);
		 	// CreateFolderRequestCode lets the activity's onActivityResult recognise the reply
		 	// from this dialog, which can then call createFolder.
		 	activity.startActivityForResult(mintent, CreateFolderRequestCode);
		 	
	}
	
	/*
	 * 创建文件夹task
	 */
	public void createFolder(String parentguid,String folderName){
		MOANetDiskCreateFolderTask createFolderTask =new MOANetDiskCreateFolderTask(CreateFolderTaskId, (BaseTaskCallBack) activity);
		createFolderTask.FolderName=folderName;
		createFolderTask.ParentFolderGuid =parentguid;
		createFolderTask.start();
	}
	
	/*
	 * 删除文件
	 */
	public void deleteFile(String fileguid){
		MOANetDiskDeleteTask deleteTask =new MOANetDiskDeleteTask(DeleteFileTaskId, (BaseTaskCallBack) activity);
		deleteTask.FileGuid =fileguid;
		deleteTask.start();
	}
	
	/*
	 *  设置分享：全部用户或本部门
	 */
	public void setShareTask(String fileguid,boolean isall){
		MOANetDiskSetShareTask setShareTask =new MOANetDiskSetShareTask(SetShareTaskId,(BaseTaskCallBack)activity);
		setShareTask.FileGuid =fileguid;
		// Sharing with everyone sets only the role list to "ALL"; otherwise only the department
		// list is set from the stored MOA_KEY_OUGuid value.
		if (isall) {
			setShareTask.RoleGuidList ="ALL";
		}else{
			setShareTask.OuGuidList =FrmDBService.getConfigValue("MOA_KEY_OUGuid");
		}
		
		setShareTask.start();
	}
	
	
	/*
	 * 取消分享
	 */
	public void deleteShareTask(String fileguid){
		MOANetDiskDeleteShareTask deleteTask =new MOANetDiskDeleteShareTask(DeleteShareTaskId, (BaseTaskCallBack) activity);
		deleteTask.FileGuid =fileguid;
		deleteTask.start();
	}
	
	/**
	* 创建文件
	* @param filename 名称加后缀
	* @param filelength 文件大小
	* @param parentguid 所属文件夹
	*/
	public void createFileTask(String filename,long filelength,String parentguid){
		MOANetDiskCreateFileTask createFileTask =new MOANetDiskCreateFileTask(CreateFileTaskId,(BaseTaskCallBack)activity);
		createFileTask.FileName =filename;
		createFileTask.FileLength =filelength;
		createFileTask.parentfolderguid =parentguid;
		createFileTask.start();
	}
	
	/**
	* 上传文件
	*/
	public void uploadFile(String categoryguid,HashMap<String, Object> attach){
		
		 // The upload task takes a list, so this single attachment is wrapped in a one-element
		 // list.
		 List<HashMap<String, Object>> uploadAttchList = new ArrayList<HashMap<String, Object>>();
		 uploadAttchList.add(attach);
		 
		 MOAAttachUploadTask task = new MOAAttachUploadTask(UploadAttchTaskId,
	                (BaseTaskCallBack)activity);
		 
        task.attches = uploadAttchList;
        task.clientGuid = categoryguid;
        // Type "NetHardDisk" and categoryguid as clientGuid mark the upload as belonging to the
        // network disk.
        task.type = "NetHardDisk";
        task.start();
	}

}

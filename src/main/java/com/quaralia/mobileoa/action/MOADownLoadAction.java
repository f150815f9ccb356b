package com.quaralia.mobileoa.action;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;
import com.quaralia.mobileoa.actys.MOADownloadAttachManagerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 附件下载管理
 */
public class MOADownLoadAction
{

    public static final String DOWNLOAD_TYPE_TODO = "TODO";
    public static final String DOWNLOAD_TYPE_NETDISK = "NETDISK";
    public static final String DOWNLOAD_TYPE_CLASSIFY = "CLASSITFY";
    public static final String DOWNLOAD_TYPE_MAIL = "MAIL";
    public static final String DOWNLOAD_TYPE_IM = "IM";

    public static final String TAG = MOADownLoadAction.class.getSimpleName( );

    FrmDownLoadManager downLoadManager;
    Class downloadClass;
    Context context;
    FrmDBOpenHelper dbHelper;
    /**
     * Every query or write first sets this field from dbHelper.getWritableDatabase(), so no method
     * depends on a value another method left here.
     */
    private SQLiteDatabase db;

    DecimalFormat decimalFormat = new DecimalFormat( "0.00" );

    public MOADownLoadAction(Context ctxt) {
        context = ctxt;
        downLoadManager = FrmDownLoadManager.getInstance( ctxt );
        dbHelper = FrmDBOpenHelper.getInstance( );
        downloadClass = MOADownloadAttachManagerActivity.class;
    }

    /**
     * 下载：如果isDown=true，必须下载；如果isDown=false,文件存在则不下载，否则下载
     * 
     * @param url
     * @param fileName
     * @param typeName
     * @param isDown
     * @return
     */
    public long download(String url, String fileName, String typeName, boolean isDown) {
        // -1 is returned when isDown is false and a finished copy already exists; in that case
        // downloadFileIsExists has already opened that file.
        long id = -1;
        if (isDown)
        {
            id = toDownload(url, fileName, typeName, false, isDown);
        }
        else
        {
            if (!downloadFileIsExists(url))
            {
                id = toDownload(url, fileName, typeName, false, isDown);
            }
        }
        return id;
    }

    /**
     * 下载：如果isDown=true，必须下载；如果isDown=false,文件存在则不下载，否则下载----后台下载
     * 
     * @param url
     * @param fileName
     * @param typeName
     * @param isDown
     * @return
     */
    public long downloadInBackground(String url, String fileName, String typeName, boolean isDown) {
        // This makes the same decision as download, but passes background=true, so the download
        // manager screen is not opened; an existing finished file is still opened.
        long id = -1;
        if (isDown)
        {
            id = toDownload(url, fileName, typeName, true, isDown);
        }
        else
        {
            if (!downloadFileIsExists(url))
            {
                id = toDownload(url, fileName, typeName, true, isDown);
            }
        }
        return id;
    }

    /**
     * Returns the id that the manager or addLocalDB assigned, or the existing row's id when isDown
     * is false and that row's file is still on disk.
     */
    long toDownload(String url, String fileName, String type, boolean background, boolean isDown) {
        // For foreground downloads, the download manager screen is started with the Download extra
        // before the transfer is queued.
        if (!background)
        {
            Intent intent = new Intent( context, downloadClass );
            intent.putExtra( "Download", true );
            context.startActivity( intent );
        }
        FrmDownLoadModel m = getDownloadModelByUrl( url );
        FrmDownLoadModel model = new FrmDownLoadModel( );
        String fileDir = "";
        // An unmatched type leaves fileDir empty, and that empty folder is passed to the manager
        // and stored.
        if (DOWNLOAD_TYPE_TODO.equals( type ))
        {
            fileDir = AppUtil.getStoragePath( ) + "/attach/todo";
        }
        else if (DOWNLOAD_TYPE_NETDISK.equals( type ))
        {
            fileDir = AppUtil.getStoragePath( ) + "/attach/netdisk";
        }
        else if (DOWNLOAD_TYPE_CLASSIFY.equals( type ))
        {
            fileDir = AppUtil.getStoragePath( ) + "/attach/classitfy";
        }
        else if (DOWNLOAD_TYPE_MAIL.equals( type ))
        {
            fileDir = AppUtil.getStoragePath( ) + "/attach/mail";
        }
        else if (DOWNLOAD_TYPE_IM.equals( type ))
        {
            fileDir = AppUtil.getStoragePath( ) + "/im";
        }
        if (m == null)
        {
            model.Name = fileName;
            model.Url = url;
            model.Type = type;
            model.Status = 1;
            model.fileDir = fileDir;
            downLoadManager.downLoad( model, isDown );
            // The row is inserted after downLoad, so an id assigned by the manager is stored; if
            // it is still 0 or negative, addLocalDB makes one up.
            addLocalDB( model );
            return model.DownLoadId;
        }
        else if (isDown || !new File( m.LocalPath ).exists( ))
        {// 重新下载到自己的目录，待办下载重新下载
            if (DOWNLOAD_TYPE_TODO.equals( type ))
            {
                isDown = true;
                File f = new File( m.LocalPath );
                f.delete( );
                removeDownloadById( m.DownLoadId );
            }
            // The reused model keeps its id, name and local path; only the folder is reset to the
            // one for the current type.
            m.fileDir = fileDir;
            downLoadManager.downLoad( m, isDown );
            addLocalDB( m );
            return m.DownLoadId;
        }

        // This is reached when isDown is false and the recorded file still exists, whatever its
        // status, so no transfer starts.
        return m.DownLoadId;
    }

    /**
     * 暂停下载
     * 
     * @param downloadId
     */
    public void pauseDownload(long downloadId) {
        downLoadManager.pauseDownload( downloadId );
    }

    /**
     * 恢复下载
     * 
     * @param downloadId
     */
    public void continueDownload(long downloadId) {
        // If no row has this id, getDownloadModelById returns an empty model rather than null, and
        // the manager receives that empty model.
        FrmDownLoadModel m = getDownloadModelById( downloadId );
        downLoadManager.continueDownload( m );
    }

    /**
     * 判断下载文件是否存在-----url(地址)，存在则打开
     * 
     * @param Url
     * @return
     */
    public boolean downloadFileIsExists(String Url) {
        db = dbHelper.getWritableDatabase( );
        // Only the first row with this URL is read. With no row, LocalPath stays null and the
        // method returns false.
        Cursor c = db.rawQuery( "select * from Frame_DownLoad where Url = ?", new String[] { String.valueOf( Url ) } );
        FrmDownLoadModel m = new FrmDownLoadModel( );
        if (c.moveToNext( ))
        {
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );
        }
        c.close( );

        if (m.LocalPath != null && !"".equals( m.LocalPath ))
        {
            File file = new File( m.LocalPath );
            // The file must exist, be non-empty, and have a row with status 4. A zero-byte file or
            // one with another status returns false and is not opened.
            if (file.exists( ) && file.length( ) != 0 && m.Status == 4)
            {
                // A true result therefore means the file has already been handed to FileOpenUtil,
                // which is how download shows an attachment without fetching it.
                FileOpenUtil.openFile( context, file );
                return true;
            }
        }
        return false;
    }

    /**
     * 获取下载列表
     * 
     * @return
     */
    @SuppressLint("Range")
    public ArrayList<FrmDownLoadModel> getDownloadList() {

        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>( );
        db = dbHelper.getWritableDatabase( );
        // checkDownloadStatus may rewrite a row's status while this cursor is open, and the listed
        // model carries the updated value.
        Cursor c = db.rawQuery( "select * from Frame_DownLoad where Status!=4", null );
        while (c.moveToNext( ))
        {
            FrmDownLoadModel m = new FrmDownLoadModel( );
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );

            checkDownloadStatus( m );
            list.add( m );

        }
        c.close( );
        return list;
    }

    /**
     * 检测下载状态------不在线程中，并且大小与总大小不一致，强制修改为等待
     */
    void checkDownloadStatus(FrmDownLoadModel m) {
        // FileSize must be empty or a decimal integer, since Integer.parseInt throws on anything
        // else. A missing file has length 0 and so counts as a mismatch. Example: FileSize "2048"
        // with 1024 bytes on disk and no manager thread for this id sets status 1 in the model and
        // the table; if a thread is running, the status is left unchanged.
        if (m.LocalPath != null)
        {
            File f = new File( m.LocalPath );
            if (!"".equals( m.FileSize ) && f.length( ) != Integer.parseInt( m.FileSize ))
            {
                if (!FrmDownLoadManager.getInstance( context ).hasDownloadInThread( m.DownLoadId ))
                {
                    m.Status = 1;
                    db = dbHelper.getWritableDatabase( );
                    ContentValues cv = new ContentValues( );
                    cv.put( "Status", m.Status );
                    // The column is written DownloadId here and DownLoadId elsewhere; SQLite
                    // matches column names regardless of case, so both refer to the same column.
                    db.update( "Frame_DownLoad", cv, "DownloadId = ?", new String[] { String.valueOf( m.DownLoadId ) } );
                }

            }
        }
    }

    /**
     * 获取某一类型的下载列表--------已完成的
     * 
     * @param type
     * @return
     */
    @SuppressLint("Range")
    public ArrayList<FrmDownLoadModel> getDownloadListByType(String type) {

        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>( );
        db = dbHelper.getWritableDatabase( );
        Cursor c = db.rawQuery(
                "select * from Frame_DownLoad where Type = ? and Status=4", new String[] { String.valueOf( type ) } );
        while (c.moveToNext( ))
        {
            FrmDownLoadModel m = new FrmDownLoadModel( );
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );
            list.add( m );
        }
        c.close( );
        return list;
    }

    /**
     * 获取某一类型的下载列表--------已完成的,二级过滤
     * 
     * @param type
     * @param fileType
     * @return
     */
    @SuppressLint("Range")
    public ArrayList<FrmDownLoadModel> getDownloadListByTypeAndFileType(String type, String fileType) {

        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>( );
        db = dbHelper.getWritableDatabase( );
        // FileType is the category that getFileType stored at insert time, so both the type and
        // the category must match exactly.
        Cursor c = db.rawQuery( "select * from Frame_DownLoad where Type = ? and FileType = ? and Status=4",
                new String[] { String.valueOf( type ), String.valueOf( fileType ) } );
        while (c.moveToNext( ))
        {
            FrmDownLoadModel m = new FrmDownLoadModel( );
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );
            list.add( m );
        }
        c.close( );
        return list;
    }

    /**
     * 获取下载Model----ID
     * 
     * @param downloadId
     * @return
     */
    @SuppressLint("Range")
    public FrmDownLoadModel getDownloadModelById(long downloadId) {
        FrmDownLoadModel m = new FrmDownLoadModel( );
        db = dbHelper.getWritableDatabase( );
        // Unlike getDownloadModelByUrl, a missing id yields a new empty model, never null.
        Cursor c = db.rawQuery( "select * from Frame_DownLoad where DownloadId = " + downloadId, null );
        if (c.moveToNext( ))
        {
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );
        }
        c.close( );
        return m;
    }

    /**
     * 获取下载Model----URL
     * 
     * @param url
     * @return
     */
    @SuppressLint("Range")
    public FrmDownLoadModel getDownloadModelByUrl(String url) {
        FrmDownLoadModel m = null;
        db = dbHelper.getWritableDatabase( );
        Cursor c = db.rawQuery( "select * from Frame_DownLoad where Url = ?", new String[] { String.valueOf( url ) } );
        if (c.moveToNext( ))
        {
            m = new FrmDownLoadModel( );
            m.DownLoadId = c.getLong( c.getColumnIndex( "DownLoadId" ) );
            m.Status = c.getInt( c.getColumnIndex( "Status" ) );
            m.Type = c.getString( c.getColumnIndex( "Type" ) );
            m.FileSize = c.getString( c.getColumnIndex( "FileSize" ) );
            m.LocalPath = c.getString( c.getColumnIndex( "LocalPath" ) );
            m.Name = c.getString( c.getColumnIndex( "Name" ) );
            m.Url = c.getString( c.getColumnIndex( "Url" ) );
            m.fileDir = c.getString( c.getColumnIndex( "FileDir" ) );
            m.FileType = c.getString( c.getColumnIndex( "FileType" ) );
        }
        c.close( );
        return m;
    }

    /**
     * 插入数据
     * 
     * @param model
     */
    public void addLocalDB(FrmDownLoadModel model) {
        db = dbHelper.getWritableDatabase( );
        ContentValues cv = new ContentValues( );
        long id = model.DownLoadId;
        if (id <= 0)
        {
            id = new Thread( ).getId( );
            model.DownLoadId = id;
        }
        cv.put( "DownLoadId", model.DownLoadId );
        cv.put( "Name", model.Name == null ? "" : model.Name );
        cv.put( "Type", model.Type );
        // Null name and size are stored as empty strings; checkDownloadStatus tests for the empty
        // size before parsing it.
        cv.put( "FileSize", model.FileSize == null ? "" : model.FileSize );
        cv.put( "Status", model.Status );
        cv.put( "LocalPath", model.LocalPath );
        cv.put( "Url", model.Url );
        cv.put( "FileDir", model.fileDir );
        // The category is recomputed from the name on every insert and also set on the model;
        // getFileType needs a non-null name.
        model.FileType = getFileType( model.Name );
        cv.put( "FileType", model.FileType );

        // This is always a plain insert; no row with the same id or URL is replaced.
        db.insert( "Frame_DownLoad", null, cv );
    }

    /**
     * 获取文件的文件类型
     * 
     * @param fileName
     * @return
     */
    public String getFileType(String fileName) {
        // Takes the text after the last dot. A name without a dot gives lastIndexOf -1, so the
        // whole name is used. Example: "minutes.v2.pdf" gives "pdf", which is checked against the
        // office, photo, music and video lists in that order, and the first match wins.
        String dotName = fileName.substring( fileName.lastIndexOf( "." ) + 1 );
        String FileType = "FILE_TYPE_OTHER";
        if (FrmDownLoadModel.officeList.contains( dotName ))
        {
            FileType = "FILE_TYPE_OFFICE";
        }
        else if (FrmDownLoadModel.photoList.contains( dotName ))
        {
            FileType = "FILE_TYPE_PHOTO";
        }
        else if (FrmDownLoadModel.musicList.contains( dotName ))
        {
            FileType = "FILE_TYPE_MUSIC";
        }
        else if (FrmDownLoadModel.videoList.contains( dotName ))
        {
            FileType = "FILE_TYPE_VIDEO";
        }
        return FileType;
    }

    /**
     * 更新下载文件的名字
     * 
     * @param newFileName
     * @param model
     */
    public void updateDownloadFileName(String newFileName, FrmDownLoadModel model) {
        // Only Name and LocalPath change. The caller must already have set model.LocalPath, the
        // file on disk is not moved here, and FileType keeps the value derived from the old name.
        db = dbHelper.getWritableDatabase( );
        ContentValues cv = new ContentValues( );
        cv.put( "Name", newFileName );
        cv.put( "LocalPath", model.LocalPath );
        db.update( "Frame_DownLoad", cv, "DownloadId = ?", new String[] { String.valueOf( model.DownLoadId ) } );
    }

    /**
     * 根据ID移除下载
     * 
     * @param id
     */
    void removeDownloadById(long id) {
        db = dbHelper.getWritableDatabase( );
        // Only the row is removed; the file at LocalPath stays on disk.
        db.delete( "Frame_DownLoad", "DownloadId = ?", new String[] { String.valueOf( id ) } );
    }

    /**
     * 删除下载
     * 
     * @param id
     */
    public void delete(long id) {
        removeDownloadById( id );
    }

    public String getPercent(int downloadSize, int fileSize) {
        String s;
        if (fileSize == 0)
        {
            s = "0";
        }
        else
        {
            // Both ints become floats before dividing, so the result is not truncated. Example:
            // 512 of 2048 gives 25.0, formatted as "25.00"; a zero fileSize returns "0" instead of
            // dividing.
            float p = (downloadSize * 1.0f) / (fileSize * 1.0f) * 100;
            s = decimalFormat.format( p );
        }

        return s;
    }

}

/*
 * Provides static helpers for the mail screens. Four parsers take a server response, passed as an
 * Object that must be a gson JsonObject with a UserArea member, and turn it through JsonUtil into
 * mail, detail, feedback and sign models. The other helpers start the person-chooser and
 * mail-detail screens, read a department name from the local database, trim a chosen-person map to
 * the GUIDs still held by an EpointEditTextView, and hide the soft keyboard. The parsers catch
 * every exception and return an empty list or null instead of throwing.
 */
package com.quaralia.mobileoa.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAEmailListModel;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAEmailFeedBackModel;
import com.quaralia.mobileoa.model.MOAEmailSignModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 邮件业务逻辑类
 */
public class MOAEmailAction
{

    /**
     * 获取邮件列表
     * 
     * @return
     */
    public static List<MOAEmailListModel> getEmailListInfo(Object object) {
        List<MOAEmailListModel> list = new ArrayList<>( );
        try
        {
            JsonObject jsonObj = (JsonObject) object;
            JsonObject userArea = jsonObj.getAsJsonObject( "UserArea" );
            // The element's runtime class must be exactly JsonArray; a JsonObject, primitive or
            // JsonNull here leaves the list empty. A missing UserArea or MailList throws
            // NullPointerException, which the catch also turns into an empty list.
            Class c = userArea.get( "MailList" ).getClass( );
            if (JsonArray.class == c)
            {
                JsonArray mailArray = userArea.getAsJsonArray( "MailList" );
                list = JsonUtil.DocumentJson( mailArray, MOAEmailListModel.class, "MailInfo" );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace( );
        }
        return list;
    }

    /**
     * 获取邮件详情
     * 
     * @return
     */
    public static MOAEmailDetailModel getEmailDetailInfo(Object object) {
        // Null is returned when parsing fails or yields no model; in the second case, the
        // attachment assignment below throws and the catch returns null.
        MOAEmailDetailModel detailModel = null;
        try
        {
            JsonObject jsonObj = (JsonObject) object;
            JsonObject mailInfo = jsonObj.getAsJsonObject( "UserArea" ).getAsJsonObject( "MailInfo" );
            MOAEmailDetailModel model = JsonUtil.DocumentJson( mailInfo, MOAEmailDetailModel.class );
            if (model != null)
            {
                detailModel = model;
            }
            // Attachments are parsed only when ATTACHList is a JsonArray; otherwise attachList
            // keeps whatever JsonUtil set.
            Class c = mailInfo.get( "ATTACHList" ).getClass( );
            if (JsonArray.class == c)
            {
                detailModel.attachList = JsonUtil.DocumentJson( mailInfo.getAsJsonArray( "ATTACHList" ), MOAEmailAttachModel.class,
                        "SingleFile" );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace( );
        }
        return detailModel;

    }

    /**
     * 获取邮件反馈
     * 
     * @return
     */
    public static List<MOAEmailFeedBackModel> getEmailFeedBackList(Object object) {
        List<MOAEmailFeedBackModel> list = new ArrayList<>( );
        try
        {
            JsonObject jsonObj = (JsonObject) object;
            JsonObject userArea = jsonObj.getAsJsonObject( "UserArea" );
            // The feedback and sign lists follow the mail-list rule: only a JsonArray is parsed,
            // and any other shape or failure gives an empty list.
            Class c = userArea.get( "FeedBackList" ).getClass( );
            if (JsonArray.class == c)
            {
                JsonArray feedBackArray = userArea.getAsJsonArray( "FeedBackList" );
                list = JsonUtil.DocumentJson( feedBackArray, MOAEmailFeedBackModel.class, "FeedBackInfo" );
            }

        }
        catch (Exception e)
        {
            e.printStackTrace( );
        }
        return list;
    }

    /**
     * 获取邮件签发
     * 
     * @return
     */
    public static List<MOAEmailSignModel> getEmailSignList(Object object) {
        List<MOAEmailSignModel> list = new ArrayList<>( );
        try
        {
            JsonObject jsonObj = (JsonObject) object;
            JsonObject userArea = jsonObj.getAsJsonObject( "UserArea" );
            Class c = userArea.get( "SignList" ).getClass( );
            if (JsonArray.class == c)
            {
                JsonArray signArray = userArea.getAsJsonArray( "SignList" );
                list = JsonUtil.DocumentJson( signArray, MOAEmailSignModel.class, "SignInfo" );
            }

        }
        catch (Exception e)
        {
            e.printStackTrace( );
        }
        return list;
    }

    /**
     * 选人回调
     * 
     * @param con
     * @param tag
     * @param checkObject
     * @param callBack
     */
    public static void goChoosePersonActivity(Context con, String tag, HashMap<String, Object> checkObject,
                                    MOAChoosePersonActivity.CheckCallBack callBack) {
        Intent intent = new Intent( con, MOAChoosePersonActivity.class );
        intent.putExtra( "CheckTag", tag );
        // The callback travels through a static field, not the intent, so it must be set before
        // the activity starts and stays referenced until replaced. The map goes as a serializable
        // extra under the key spelled CheckObjct.
        MOAChoosePersonActivity.checkCallBack = callBack;
        if (checkObject != null)
        {
            intent.putExtra( "CheckObjct", checkObject );
        }
        con.startActivity( intent );
    }

    /**
     * 根据用户GUID获取部门名称
     * 
     * @param userguid
     * @return
     */
    public static String getOuNameByUserguid(String userguid) {
        String ouName = "";
        SQLiteDatabase db = FrmDBOpenHelper.getInstance( ).getWritableDatabase( );
        // The subquery finds the user's OUGuid and the outer query finds its name; with no
        // matching user or department, the result is an empty string. userguid must not be null,
        // because Android rejects null bind arguments.
        Cursor c = db.rawQuery( "select OUName from MOA_OU where OUGuid= (select OUGuid from MOA_User where UserGuid=?)", new String[] { userguid } );
        if (c.moveToNext( ))
        {
            ouName = c.getString( 0 );
        }
        c.close( );
        return ouName;
    }

    /**
     * 同步选人的集合
     * 
     * @param textView
     * @param hashMapObject
     * @return 对象集合
     */
    public static HashMap<String, Object> refreshChooseObject(EpointEditTextView textView, HashMap<String, Object> hashMapObject) {
        List<String> guids = textView.getGuidList( );
        if (guids != null && hashMapObject != null)
        {
            Set<String> set = hashMapObject.keySet( );
            // Removing through the key-set iterator deletes entries from the map itself, so the
            // caller's map is modified and then returned. Example: keys A, B, C with GUIDs [A, C]
            // leave A and C; if the GUID list or the map is null, nothing changes.
            for (Iterator<String> i = set.iterator( ); i.hasNext( );)
            {
                String key = i.next( );
                if (guids.contains( key ))
                {
                    continue;
                }
                i.remove( );
            }
        }
        return hashMapObject;
    }

    /**
     * 隐藏输入法
     * 
     * @param con
     * @param view
     */
    public static void hideKeyBoard(Context con, View view) {
        InputMethodManager imm = (InputMethodManager) con.getSystemService( Context.INPUT_METHOD_SERVICE );
        // The keyboard is closed for the window that the view is attached to.
        imm.hideSoftInputFromWindow( view.getWindowToken( ), 0 );
    }

    /**
     * 进邮件详情
     * 
     * @param con
     * @param mailGuid
     */
    public static void goDetailByMailGuid(Context con, String mailGuid) {
        Intent intent = new Intent( con, MOAMailDetailActivity.class );
        intent.putExtra( "MAILGUID", mailGuid );
        con.startActivity( intent );
    }

}

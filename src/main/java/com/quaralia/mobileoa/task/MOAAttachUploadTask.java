/*
 * Uploads a list of attachment files to the UpdateAttachFile_V6 endpoint and reports true only if
 * every reply it checks is a success. execute picks a branch by type (DBMail, PDF, ZWWord,
 * NetHardDisk), builds a per-file query URL from the stored user guid, clientGuid and a request
 * token, posts the file and parses the JSON reply. The caller sets clientGuid, type and attches
 * before execute. The loop stops at the first failed file, so later files are not sent; any other
 * type uploads nothing and returns true.
 */
package com.quaralia.mobileoa.task;

import android.text.TextUtils;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MOAAttachUploadTask extends BaseTask {

    /**
     * Goes into the ClientGuid query slot; in the PDF branch it also fills AttachGuid, and in the
     * ZWWord branch it fills MessageItemGuid.
     */
    public String clientGuid = "";
    public String type = "";
    /**
     * Each map supplies "path" and "name", and for DBMail and NetHardDisk an optional
     * "attachGuid". toString is called on path and name directly, so both must be present.
     */
    public List<HashMap<String, Object>> attches;

    public MOAAttachUploadTask(int taskId, BaseTaskCallBack callBack) {
        super(taskId, callBack);
    }

    @Override
    public Object execute() {

        // The user guid and the token are read once and reused for every file in the DBMail and
        // NetHardDisk branches.
        String UserGuid = FrmDBService.getConfigValue("MOA_KEY_UserGuid");
        String validata = MOACommonAction.getMobileOARequestToken();
        // Starts true, so an empty attches list or a type that matches no branch reports success.
        boolean isUploadSuccess = true;
        if ("DBMail".equals(type)) {
            //邮件上传
            String url = MOACommonAction.getMobileOARequestUrl("UpdateAttachFile_V6")
                    + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
            for (HashMap<String, Object> map : attches) {
                String attachGuid = "";
                if (map.get("attachGuid") != null) {
                    attachGuid = map.get("attachGuid").toString();
                }
                String filePath = map.get("path").toString();
                String fileName = map.get("name").toString();

                // Fills the six %s slots in order. URLEncoder turns a name like "a b.doc" into
                // "a+b.doc" so it fits in the query string.
                String seamurl = String.format(url, attachGuid, URLEncoder.encode(fileName), clientGuid, validata, type, UserGuid);

                List<File> fileList = new ArrayList<File>();
                fileList.add(new File(filePath));
                String bs = null;
                try {

                    if (TextUtils.isEmpty(attachGuid)) {// 如果附件guid为空，直接上传附件
                        bs = HttpUtil.post(seamurl, new HashMap<String, String>(), fileList);
                    } else {
                        // When the attachment already has a guid, only the URL is passed on; the
                        // file list built above is not sent by this call.
                        bs = MOAAttachUploadAction.PostAttachToService(seamurl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An IOException leaves bs null; a null or empty reply counts as failure before
                // any parsing happens.
                if (TextUtils.isEmpty(bs)) {
                    isUploadSuccess = false;
                    break;
                }

                JsonParser parser = new JsonParser();
                // The reply must be a JSON object with a ReturnInfo object and a BusinessInfo
                // object, each holding a Code. Both codes must equal "1" for the file to count as
                // uploaded.
                JsonObject returnJsonObject = parser.parse(bs).getAsJsonObject();
                JsonObject returnInfo = returnJsonObject.get("ReturnInfo").getAsJsonObject();
                String returnCode = returnInfo.get("Code").getAsString();
                // First of the two checks; any code other than "1" ends the loop with false, and
                // the remaining files are skipped.
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
                JsonObject businessInfo = returnJsonObject.getAsJsonObject("BusinessInfo").getAsJsonObject();
                returnCode = businessInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
            }
        } else if ("PDF".equals(type)) {
            //公文pdf上传
            String url = MOACommonAction.getMobileOARequestUrl("UpdateAttachFile_V6")
                    + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
            for (HashMap<String, Object> map : attches) {
                String filePath = map.get("path").toString();
                String fileName = map.get("name").toString();

                // Unlike the mail branch, clientGuid fills both the AttachGuid and ClientGuid
                // slots, and a new token is requested for each file.
                String seamurl = String.format(url, clientGuid, URLEncoder.encode(fileName), clientGuid, MOACommonAction.getMobileOARequestToken(),
                        type, UserGuid);

                List<File> fileList = new ArrayList<File>();
                fileList.add(new File(filePath));
                String bs = "";
                try {
                    bs = HttpUtil.post(seamurl, new HashMap<String, String>(), fileList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Same handling as the mail branch: an empty reply, or a Code other than "1" at
                // either level, stops the loop with false.
                if (TextUtils.isEmpty(bs)) {
                    isUploadSuccess = false;
                    break;
                }

                JsonParser parser = new JsonParser();
                JsonObject returnJsonObject = parser.parse(bs).getAsJsonObject();
                JsonObject returnInfo = returnJsonObject.get("ReturnInfo").getAsJsonObject();
                String returnCode = returnInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
                JsonObject businessInfo = returnJsonObject.getAsJsonObject("BusinessInfo").getAsJsonObject();
                returnCode = businessInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
            }
        } else if ("ZWWord".equals(type)) {
            //word上传
            String url = MOACommonAction.getMobileOARequestUrl("UpdateAttachFile_V6") + "?MessageItemGuid=%s&type=%s&UserGuid=%s";
            for (HashMap<String, Object> map : attches) {
                String filePath = map.get("path").toString();
                map.get("name").toString();

                String seamurl = String.format(url, clientGuid, type, UserGuid);

                List<File> fileList = new ArrayList<File>();
                fileList.add(new File(filePath));
                String bs = "";
                try {
                    bs = HttpUtil.post(seamurl, new HashMap<String, String>(), fileList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(bs)) {
                    isUploadSuccess = false;
                    break;
                }

                JsonParser parser = new JsonParser();
                JsonObject returnJsonObject = parser.parse(bs).getAsJsonObject();
                JsonObject returnInfo = returnJsonObject.get("ReturnInfo").getAsJsonObject();
                String returnCode = returnInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
                JsonObject businessInfo = returnJsonObject.getAsJsonObject("BusinessInfo").getAsJsonObject();
                returnCode = businessInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
            }
        } else if ("NetHardDisk".equals(type)) {
            // Same URL form as the mail branch, but every file is posted with its content even
            // when an attachGuid is present.
            String url = MOACommonAction.getMobileOARequestUrl("UpdateAttachFile_V6")
                    + "?AttachGuid=%s&AttachName=%s&ClientGuid=%s&ValidateData=%s&type=%s&userguid=%s";
            for (HashMap<String, Object> map : attches) {
                String attachGuid = "";
                if (map.get("attachGuid") != null) {
                    attachGuid = map.get("attachGuid").toString();
                }
                String fileName = map.get("name").toString();
                String filePath = map.get("path").toString();
                String seamurl = String.format(url, attachGuid, URLEncoder.encode(fileName), clientGuid, validata, type, UserGuid);

                List<File> fileList = new ArrayList<File>();
                fileList.add(new File(filePath));
                String bs = "";
                try {
                    bs = HttpUtil.post(seamurl, new HashMap<String, String>(), fileList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(bs)) {
                    isUploadSuccess = false;
                    break;
                }

                JsonParser parser = new JsonParser();
                JsonObject returnJsonObject = parser.parse(bs).getAsJsonObject();
                JsonObject returnInfo = returnJsonObject.get("ReturnInfo").getAsJsonObject();
                String returnCode = returnInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
                JsonObject businessInfo = returnJsonObject.getAsJsonObject("BusinessInfo").getAsJsonObject();
                returnCode = businessInfo.get("Code").getAsString();
                if (!returnCode.equals("1")) {
                    isUploadSuccess = false;
                    break;
                }
            }
        }
        // Boxed to Boolean; false means at least one file failed and the files after it were not
        // attempted.
        return isUploadSuccess;
    }
}

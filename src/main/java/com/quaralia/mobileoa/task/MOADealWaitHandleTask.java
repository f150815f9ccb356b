/*
 * Submits a handling action on a pending item. The caller fills the public fields and dealPersons,
 * then execute builds one JSON request with the configured UserGuid and calls
 * MOACommonAction.request as Handle_DealWaitHandle_V6. The target list is nested through
 * jsonTarget. Every string field is read only at execute time, and an unset one is sent as JSON
 * null by Gson's addProperty.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.model.MOADealTargetActivityModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 办理接口
 */
public class MOADealWaitHandleTask extends BaseTask {
    public String MessageItemGuid;
    public String Opinion;
    public String OperationGuid;
    public String SendSms;
    public String SendSms_JJCD;
    public String PdfOrNodes;
    public String PiBanUserGuidLst;
    public String YueDuUserGuidLst;
    /**
     * The only field with a non-null default: "android" is sent unless the caller overwrites it.
     */
    public String SignType = "android";

    public String PDFContent;

    /**
     * Starts as an empty list, so an untouched task sends an empty TargetActivityList.
     */
    public List<MOADealTargetActivityModel> dealPersons = new ArrayList<MOADealTargetActivityModel>();

    public MOADealWaitHandleTask(int taskId, BaseTaskCallBack callBack) {
        super(taskId, callBack);
    }

    @Override
    public Object execute() {
        JsonObject paras = new JsonObject();
        paras.addProperty("UserGuid", FrmDBService.getConfigValue("MOA_KEY_UserGuid"));
        paras.addProperty("MessageItemGuid", MessageItemGuid);
        paras.addProperty("Opinion", Opinion);
        paras.addProperty("OperationGuid", OperationGuid);
        paras.addProperty("SendSms", SendSms);
        paras.addProperty("SendSms_JJCD", SendSms_JJCD);
        paras.addProperty("PdfOrNodes", PdfOrNodes);
        // Added as a nested array, not a string, so the server receives structured objects here
        // while the user lists beside it stay plain strings.
        paras.add("TargetActivityList", jsonTarget());
        paras.addProperty("PiBanUserGuidLst", PiBanUserGuidLst);
        paras.addProperty("YueDuUserGuidLst", YueDuUserGuidLst);
        paras.addProperty("SignType", SignType);
        paras.addProperty("PDFContent", PDFContent);
        return MOACommonAction.request(paras, "Handle_DealWaitHandle_V6");
    }

    /**
     * Wraps each model in its own TargetActivityInfo object. For example, two persons give
     * [{"TargetActivityInfo":{"ActivityGuid":a1,"HandlePerson":p1}},{"TargetActivityInfo":{...}}].
     * A null list gives [].
     */
    private JsonArray jsonTarget() {
        JsonArray jsonArray = new JsonArray();
        if (dealPersons != null) {
            for (MOADealTargetActivityModel ta : dealPersons) {
                JsonObject jsonObject = new JsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("ActivityGuid", ta.ActivityGuid);
                item.addProperty("HandlePerson", ta.HandlePerson);
                jsonObject.add("TargetActivityInfo", item);
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }
}

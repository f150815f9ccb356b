/*
 * Asks the server to delete one workflow attachment: the stored user GUID plus MessageItemGuid and
 * MaterialInstanceGuid go to MOACommonAction.request as "Workflow_DeleteAttach_V6", whose result
 * is returned.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;

public class MOAWorkflow_DeleteAttachTask extends BaseTask
{
	/**
	 * Both identify the attachment and must be set before execute; null ones are sent as JSON
	 * nulls.
	 */
	public String MessageItemGuid;
	public String MaterialInstanceGuid;

	public MOAWorkflow_DeleteAttachTask(int requestCode,
			BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	@Override
	public Object execute()
	{
		String method = "Workflow_DeleteAttach_V6";
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("MessageItemGuid", MessageItemGuid);
		paras.addProperty("MaterialInstanceGuid", MaterialInstanceGuid);

		// request
		return MOACommonAction.request(paras, method);
	}
}

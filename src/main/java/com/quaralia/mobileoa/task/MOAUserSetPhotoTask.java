/*
 * Uploads a new photo for the stored user, then evicts the current user's photo from the image
 * loader's memory and disk caches so the next load fetches it again. The caller sets picContent
 * and picContentType before execute runs, and the server response is returned.
 */
package com.quaralia.mobileoa.task;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MOAUserSetPhotoTask extends BaseTask
{
	public String picContent;
	public String picContentType;

	public MOAUserSetPhotoTask(int requestCode, BaseTaskCallBack taskCallBack)
	{
		super(requestCode, taskCallBack);
	}

	@Override
	public Object execute()
	{
		// json-paras
		JsonObject paras = new JsonObject();
		paras.addProperty("UserGuid", FrmDBService
				.getConfigValue("MOA_KEY_UserGuid"));
		paras.addProperty("picContentType", picContentType);
		paras.addProperty("picContent", picContent);

		// request
		JsonObject obj = MOACommonAction.request(paras,
				"PersonalPhoto_Edit_V6");

		// handle cache
		ImageLoader imageLoader = ImageLoader.getInstance();
		String url = MOACommonAction.getCurrentUserPhotoUrl();
		// mem
		for (String key : imageLoader.getMemoryCache().keys())
		{
			// Memory-cache keys can hold the URL plus extra text, so a substring match removes
			// every cached variant of the photo.
			if (key.contains(url))
			{
				// Only evicted, not recycled: a view may still be showing it.
				imageLoader.getMemoryCache().remove(key);
			}
		}
		// disk
		imageLoader.getDiskCache().remove(url);

		// The caches are cleared before returning, whatever the response was.
		return obj;
	}
}

/*
 * Starts the collection network tasks and turns their JSON replies into models. Each task method
 * builds one task with a fixed ID, copies its arguments into the task's fields and starts it. The
 * activity given to the constructor, cast to BaseTask.BaseTaskCallBack, receives the result, and
 * the ID tells which request finished. getFavLstByJson and getCategoryLstByJson then map a reply's
 * UserArea lists to model objects. No state is kept between calls other than that activity.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.frame.core.utils.JsonUtil;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.quaralia.mobileoa.task.MOACollectDeleteTask;
import com.quaralia.mobileoa.task.MOACollectEditCategoryTask;
import com.quaralia.mobileoa.task.MOACollectionAddCategoryTask;
import com.quaralia.mobileoa.task.MOACollectionAddTask;
import com.quaralia.mobileoa.task.MOACollectionDelCategoryTask;
import com.quaralia.mobileoa.task.MOACollectionGetCategoryLstTask;
import com.quaralia.mobileoa.task.MOACollectionGetLstTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOACollectionAction extends MOABaseAction {

    /**
     * 获取收藏列表的TaskID
     */
    public static final int GetCollectLstTaskId = 1;
    /**
     * 添加收藏类型的taskId
     */
    public static final int AddCategoryTaskId = 2;
    /**
     * 编辑分类的任务ID
     */
    public static final int EditCategoryTaskId = 3;
    /**
     * 获取分类目录的task id
     */
    public static final int GetCollectCategoryLstTaskId = 4;
    /**
     * 添加收藏的taskid
     */
    public static final int AddFavTaskId = 5;
    /**
     * 删除收藏的taskid
     */
    public static final int DelFavTaskId = 6;
    /**
     * 删除分类的taskid
     */
    public static final int DelCategoryTaskId = 7;


    /**
     * Has the value 3, the same as EditCategoryTaskId, so the two can only be told apart by where
     * they are compared, not by their value.
     */
    public static final int AddCategoryRequestCode = 3;

    /**
     * The collection type codes are strings, not ints: "0", "1" and "2".
     */
    public static final String CollectionType_Url = "0";

    public static final String CollectionType_Mail = "1";
    public static final String CollectionType_Webinfo = "2";



    /**
     * The activity must implement BaseTask.BaseTaskCallBack, because every task method casts it to
     * that type.
     */
    public MOACollectionAction(MOABaseActivity _activity) {
        super(_activity);

    }

    /**
     * Fetches one page of favorites in a category, filtered by a title keyword. The index and page
     * size reach the task unchanged, and the reply comes back under GetCollectLstTaskId. Unlike
     * getCollectCategoryLstTask, this method does not show a progress indicator.
     */
    public void getCollectLstTask(String categoryguid, int index, int pagesize, String keyword) {
        MOACollectionGetLstTask getLstTask = new MOACollectionGetLstTask(GetCollectLstTaskId,
                (BaseTask.BaseTaskCallBack) activity);
        getLstTask.CategoryGuid = categoryguid;
        getLstTask.CurrentPageIndex = index;
        getLstTask.PageSize = pagesize;
        getLstTask.txtTitle = keyword;
        getLstTask.start();
    }

    /**
     * 获取目录列表
     */
    public void getCollectCategoryLstTask() {
        // This method only shows the progress indicator; nothing here hides it again.
        activity.showProgress();
        MOACollectionGetCategoryLstTask moaCollectionGetCategoryLstTask = new MOACollectionGetCategoryLstTask(GetCollectCategoryLstTaskId,
                (BaseTask.BaseTaskCallBack) activity);
        moaCollectionGetCategoryLstTask.start();
    }



    /**
     * Maps UserArea.InfoList to MOAFavModel through JsonUtil.DocumentJson, using the element name
     * Info. The UserArea lookup sits outside the try block, so a reply without UserArea throws to
     * the caller. A missing or malformed InfoList is caught and yields an empty list.
     */
    public List<MOAFavModel> getFavLstByJson(JsonObject object) {
        List<MOAFavModel> mdata = new ArrayList<MOAFavModel>();
        JsonObject userArea = object.get("UserArea").getAsJsonObject();
        try {

            JsonArray lstarray = userArea.get("InfoList").getAsJsonArray();
            mdata = JsonUtil.DocumentJson(lstarray,
                    MOAFavModel.class, "Info");
        } catch (Exception e) {

        }

        return mdata;
    }


    /**
     * 从json中获取收藏目录
     *
     * @param object
     * @return
     */
    public List<MOACollectCategoryInfoModel> getCategoryLstByJson(JsonObject object) {
        // Follows the same pattern as getFavLstByJson, but reads CategoryList with the element
        // name CategoryInfo. A reply without UserArea throws, while a bad CategoryList gives an
        // empty list.
        List<MOACollectCategoryInfoModel> mdata = new ArrayList<MOACollectCategoryInfoModel>();
        JsonObject userArea = object.get("UserArea").getAsJsonObject();
        try {

            JsonArray lstarray = userArea.get("CategoryList").getAsJsonArray();
            mdata = JsonUtil.DocumentJson(lstarray,
                    MOACollectCategoryInfoModel.class, "CategoryInfo");
        } catch (Exception e) {

        }

        return mdata;
    }


    /**
     * 添加分类
     *
     * @param name（分类名称）
     * @param des（描述）
     * @param ParentCategoryGuid（父级）
     */
    public void addCategoryTask(String name,String des,String ParentCategoryGuid) {
        // The parent guid places the new category under an existing one, and the result arrives
        // under AddCategoryTaskId.
        MOACollectionAddCategoryTask addCategoryTask = new MOACollectionAddCategoryTask(AddCategoryTaskId,
                (BaseTask.BaseTaskCallBack) activity);
        addCategoryTask.ParentCategoryGuid = ParentCategoryGuid;
        addCategoryTask.CategoryName = name;
        addCategoryTask.txtCatDes = des;
        addCategoryTask.start();
    }

    public void editCategoryTask(String guid, String name, String des, String parentguid) {

        // Finds the category by guid and sends its new name, description and parent together in
        // one request.
        MOACollectEditCategoryTask editCategoryTask = new MOACollectEditCategoryTask(EditCategoryTaskId,
                (BaseTask.BaseTaskCallBack) activity);
        editCategoryTask.CategoryGuid = guid;
        editCategoryTask.ParentCategoryGuid = parentguid;
        editCategoryTask.CategoryName = name;
        editCategoryTask.txtCatDes = des;
        editCategoryTask.start();
    }


    /**
     * 删除目录
     *
     * @param categoryguid
     */
    public void DelCategoryTask(String categoryguid) {
        // Deletes a category by guid, and the result arrives under DelCategoryTaskId.
        MOACollectionDelCategoryTask delCategoryTask = new MOACollectionDelCategoryTask(DelCategoryTaskId,
                (BaseTask.BaseTaskCallBack) activity);
        delCategoryTask.CategoryGuid = categoryguid;
        delCategoryTask.start();

    }

    /**
     * 添加收藏
     */

    public void addFavoriteTask(MOACollectCategoryInfoModel model, MOAFavModel fav) {
        // Combines the target category's guid and name with the favorite's name, type, URL and
        // relation guid into one add request. Both models are read field by field, so neither may
        // be null.
        MOACollectionAddTask addTask = new MOACollectionAddTask(AddFavTaskId, (BaseTask.BaseTaskCallBack) activity);
        addTask.CategoryGuid = model.CateGoryGuid;
        addTask.CategoryName = model.CateGoryName;
        addTask.FavName = fav.FavName;
        addTask.FavType = fav.FavType;
        addTask.FavUrl = fav.FavUrl;
        addTask.RelationGuid = fav.RelationGuid;
        addTask.start();
    }

    /**
     * 删除收藏
     */
    public void deleteFavoriteTask(String relationguid) {
        // Deletes a favorite by its relation guid, the same value that addFavoriteTask sends as
        // RelationGuid.
        MOACollectDeleteTask deleteTask = new MOACollectDeleteTask(DelFavTaskId, (BaseTask.BaseTaskCallBack) activity);
        deleteTask.relationGuid = relationguid;
        deleteTask.start();
    }


}

/*
 * Lets the user create a new favourites folder or edit an existing one, with the mode chosen from
 * the intent extras read in onCreate. The save button checks the name, then passes the name,
 * description and parent id to the collection action. The action reports back through refresh,
 * matched by task id. A successful add or edit sets RESULT_OK and closes, so the calling list
 * screen reloads its folders.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.google.gson.JsonObject;

/**
 * 创建编辑收藏夹Actvity
 *
 */
public class MOACollectCreateCategoryActivity extends MOABaseActivity
        implements BaseTask.BaseTaskCallBack {

    @InjectView(R.id.et_folder_name)
    EditText etFolderName;
    @InjectView(R.id.et_folder_des)
    EditText etFolderDes;

    Intent mintent;
    /**
     * Parent folder id from the "guid" extra, sent unchanged with both add and edit requests; it
     * is null if the caller omits the extra.
     */
    String ParentCategoryGuid = "";
    /**
     * Filled only from the "categoryguid" extra and sent only with edit requests, to name the
     * folder being changed.
     */
    public String CategoryGuid = "";
    String FolderName = "";
    String FolderDes = "";//文件夹描述
    /**
     * Stays "1" unless onCreate sees a "name" extra.
     */
    String flag = "1";//1，添加 2编辑
    MOACollectionAction moaCollectionAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_collect_createcategory_layout);
        getNbBar().setNBTitle("创建收藏夹");
        // The action is built with this activity, whose refresh receives the task results.
        moaCollectionAction = new MOACollectionAction(this);
        mintent = getIntent();
        ParentCategoryGuid = mintent.getStringExtra("guid");
        // Edit mode is chosen by the "name" extra alone. The editing caller also sends "des" and
        // "categoryguid", while the add caller sends only "guid".
        if (mintent.hasExtra("name")) {
            etFolderName.setText(mintent.getStringExtra("name"));
            flag = "2";
        }
        if (mintent.hasExtra("des")) {
            etFolderDes.setText(mintent.getStringExtra("des"));
        }
        if (mintent.hasExtra("categoryguid")) {
            CategoryGuid = mintent.getStringExtra("categoryguid");
        }
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
    }

    /**
     * 保存
     */
    @Override
    public void onNBRight() {
        super.onNBRight();
        // Checks run in order, empty first and then length. A 51-character name gets the too-long
        // toast, and only names of 1 to 50 characters send a request.
        if (etFolderName.getText().toString().equals("")) {
            EpointToast.showShort(getActivity(), "文件夹名称不能为空");
        } else if (etFolderName.getText().toString().length() > 50) {
            EpointToast.showShort(getActivity(), "文件夹名称不能过长");
        } else {
            if (flag.equals("1")) {
                moaCollectionAction.addCategoryTask(etFolderName.getText().toString(), etFolderDes.getText().toString(), ParentCategoryGuid);
            } else {
                String name = etFolderName.getText().toString();
                String txtdes = etFolderDes.getText().toString();
                moaCollectionAction.editCategoryTask(CategoryGuid, name, txtdes, ParentCategoryGuid);
            }
        }
    }

    @Override
    public void refresh(int taskId, Object obj) {
        // The add result is handled here and the edit result below. Both success paths set
        // RESULT_OK before finish, so the caller's onActivityResult reloads the folder list.
        if (taskId == MOACollectionAction.AddCategoryTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj,
                    new FrmTaskDealFlow.BusinessOperation() {

                        @Override
                        public void deal() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    },
                    new FrmTaskDealFlow.BusinessErrorOperation() {

                        @Override
                        public void deal(String errorMsg) {
                            // On an add failure only this toast is shown and the screen stays
                            // open, so the user can correct and save again.
                            EpointToast.showShort(getActivity(), "文件夹添加失败，请联系管理员");
                        }
                    }, null, null).dealFlow();
        } else if (taskId == MOACollectionAction.EditCategoryTaskId) {
            // The edit flow passes null where the add flow passes an error handler, so an edit
            // failure shows no message of its own from this screen.
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "修改完成");
                    setResult(RESULT_OK);
                    finish();
                }
            }, null, null, null).dealFlow();
        }
    }


}

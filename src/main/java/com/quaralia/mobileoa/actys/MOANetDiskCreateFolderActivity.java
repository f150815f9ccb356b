/*
 * Screen that asks for a new folder name under the parent guid passed in the "parentguid" extra.
 * The Save button checks the name and sends createFolder, and refresh handles the reply: once the
 * create succeeds it sets RESULT_OK and finishes, so a caller that started it for a result can
 * reload. If the name is rejected or the request fails, the screen stays open so the user can edit
 * the name.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.google.gson.JsonObject;

public class MOANetDiskCreateFolderActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack {
    @InjectView(R.id.etFolderName)
    EditText etFolderName;
    MOANetDiskAction moaNetDiskAction;
    String parentGuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_creatfolder_activity);
        parentGuid = getIntent().getStringExtra("parentguid");
        moaNetDiskAction = new MOANetDiskAction(this);
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        // Trimmed, with line breaks turned into spaces, so "  Docs\nOld " becomes "Docs Old" and a
        // name of blanks only becomes empty.
        String folderName = etFolderName.getText().toString().trim().replace("\n", " ");
        if(folderName.equals("")){
            // A name made only of whitespace is cleared from the field before the prompt is shown.
            etFolderName.setText("");
            EpointToast.showLong(getActivity(), "请输入文件夹名称");
        }else if(folderName.length()>50){
            EpointToast.showShort(getActivity(), "文件夹名称过长");
        }else{
            moaNetDiskAction.createFolder(parentGuid, folderName.trim());
        }
    }

    @Override
    public void refresh(int taskId, final Object obj) {
        // folder created
        if (taskId == MOANetDiskAction.CreateFolderTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // Only the successful deal sets the result; the create request sends no result
                    // of its own.
                    MOANetDiskCreateFolderActivity.this.setResult(RESULT_OK);
                    MOANetDiskCreateFolderActivity.this.finish();
                }
            }, null, null, null).dealFlow();
        }

    }

}

/*
 * Entry screen of the network disk: it asks the server for the root folders with an empty
 * argument, lists them, and opens MOANetDiskChildFilesActivity for the one tapped. The child
 * screen uses the passed folder id both as its root guid and as its area type, so the ids sent
 * here decide whether sharing and uploads are offered there. Each root-folder result replaces both
 * the list and the adapter.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOANetDiskRootAdapter;
import com.quaralia.mobileoa.model.MOANetDiskFolderInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MOANetdiskActivity extends MOABaseActivity implements
        BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {
    @InjectView(R.id.lvNetDisk)
    ListView listView;
    MOANetDiskAction moaNetDiskAction;
    MOANetDiskRootAdapter rootAdapter;
    /**
     * Replaced by each root-folder result; onItemClick indexes it, and it is the same list the
     * current adapter was built from, so tap positions match.
     */
    List<MOANetDiskFolderInfoModel> folderLst = new ArrayList<MOANetDiskFolderInfoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_netdisk_layout);
        moaNetDiskAction = new MOANetDiskAction(this);
        showProgress();
        // The progress indicator shown here is hidden only when GetRootFolderTaskId comes back to
        // refresh.
        moaNetDiskAction.getRootFolderLst("");
        listView.setOnItemClickListener(this);
    }

    @Override
    public void refresh(int taskId, final Object obj) {
        if (taskId == MOANetDiskAction.GetRootFolderTaskId) {
            hideProgress();
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // Assigned rather than filled in place, so a new adapter is built around the
                    // new list.
                    folderLst = moaNetDiskAction
                            .getLstByJson((JsonObject) obj);
                    rootAdapter = new MOANetDiskRootAdapter(getActivity(),
                            folderLst);
                    listView.setAdapter(rootAdapter);
                }
            }, null, null, null).dealFlow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MOANetDiskFolderInfoModel folder = folderLst.get(position);
        Intent mintent = new Intent(this.getActivity(),
                MOANetDiskChildFilesActivity.class);
        // The child screen reads this under "folderid"; values "user" and "myshare" turn on its
        // swipe actions, and "user" also turns on uploads.
        mintent.putExtra("folderid", folder.FolderID);
        startActivity(mintent);
    }

}

/*
 * Shows one network-disk area as a browsable list of files and folders and handles sharing,
 * deleting, downloading, folder creation and uploads within it. Every server call goes through
 * MOANetDiskAction, and each result comes back to refresh with a task id that decides which list
 * update or toast follows. The backlogic list acts as a stack of folder guids: onItemClick pushes
 * a guid when a folder is opened, and backLogic pops one or finishes the activity. Uploads from
 * the camera, gallery or local files take two steps: onActivityResult calls createFileTask, then
 * the CreateFileTaskId result starts uploadFile, and the upload result reloads the current folder.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.controls.EpointGridPopView;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOAAttachUploadAction;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.action.MOADownLoadAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOANetDiskFileAdapter;
import com.quaralia.mobileoa.model.MOANetDiskFileInfoModel;
import com.filechoose.FileChooseActivity;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MOANetDiskChildFilesActivity extends MOABaseActivity implements MOAChooseAttachListActivity.CheckFileCallBack, BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {
    /**
     * Stack of folder guids from the area root to the folder now shown; the root guid is pushed in
     * onCreate, so the list is never empty while the screen is open.
     */
    public List<String> backlogic = new ArrayList<String>();
    public List<MOANetDiskFileInfoModel> netDiskFilesLst = new ArrayList<MOANetDiskFileInfoModel>();
    MOANetDiskAction moaNetDiskAction;
    SwipeMenuListView mlistview;
    /**
     * Guid of the folder now listed; reloads, new folders and uploads all target it.
     */
    public String CurrentParentGuid = "";
    MOANetDiskFileAdapter madapter;
    /**
     * Area id from the "folderid" extra; "user" turns on the swipe menu and the right nav button,
     * and "myshare" turns on the swipe menu only.
     */
    public String FileType = "";
    /**
     * Passed to the attachment chooser as its tag so that checkedCallBack handles only selections
     * it started.
     */
    private final String CHOOSE_FILE_TAG_NetDisk = "CHOOSE_FILE_TAG_NetDisk";
    EpointGridPopView popupWindow;

    /**
     * These two fields carry the picked file from onActivityResult to the CreateFileTaskId branch
     * of refresh, where they go into the upload map.
     */
    public String CurrentFilePath = "";
    public String CurrentFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().setTheme(R.style.ActionSheetStyleIOS7);
        setLayout(R.layout.moa_netdisk_layout);
        moaNetDiskAction = new MOANetDiskAction(this);
        mlistview = (SwipeMenuListView) findViewById(R.id.lvNetDisk);
        FileType = this.getIntent().getStringExtra("folderid");
        // The area id doubles as the guid of the area's root folder, so the first request lists
        // the root.
        CurrentParentGuid = FileType;
        getNbBar().setNBTitle("网络硬盘");

        if (FileType.equals("user") || FileType.equals("myshare")) {

            // Every row gets two swipe buttons: index 0 shares and index 1 deletes, and
            // onMenuItemClick relies on that order.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem shareItem = new SwipeMenuItem(getActivity()
                            .getApplicationContext());
                    // set item background
                    shareItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                            0xCE)));
                    // set item width
                    shareItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                    // set item title
                    shareItem.setTitle("共享");
                    // set item title fontsize
                    shareItem.setTitleSize(18);
                    // set item title font color
                    shareItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(shareItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
                            .getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                    // set a icon
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);


                }
            };
            // set creator
            mlistview.setMenuCreator(creator);
            mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // position indexes netDiskFilesLst, the same list object the adapter displays.
                    final MOANetDiskFileInfoModel file = netDiskFilesLst.get(position);

                    switch (index) {
                        case 0:
                            // share
                            setShare(file);
                            break;
                        case 1:
                            // delete
                            delete(file);
                            break;
                    }

                }
            });
            // set SwipeListener
            mlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });
        }

        if (FileType.equals("user")) {
            getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
            getNbBar().nbRight.setVisibility(View.VISIBLE);
        }
        // The adapter is given netDiskFilesLst itself, so refresh changes that list in place
        // rather than replacing it.
        madapter = new MOANetDiskFileAdapter(netDiskFilesLst, this.getActivity());
        mlistview.setAdapter(madapter);
        mlistview.setOnItemClickListener(this);
        showProgress();
        getFilesTask(CurrentParentGuid);

        // Seeds the back stack with the root, so a back press at the root finds size 1 and
        // finishes.
        backlogic.add(CurrentParentGuid);

    }


    private void getFilesTask(String parentGuid) {
        moaNetDiskAction.getFilesLst(parentGuid);
    }

    /**
     * Pops one folder level. With [user, A], back reloads index 0 ("user") and removes A; with
     * [user] alone the activity finishes.
     */
    private void backLogic() {
        if (backlogic.size() == 1) {
            finish();
        } else {
            int backsize = backlogic.size();
            String guid = backlogic.get(backsize - 2);
            backlogic.remove(backsize - 1);
            CurrentParentGuid = guid;
            showLoading();
            getFilesTask(guid);
        }
    }

    /**
     * The share sheet depends on the area: "user" offers department-only or public sharing, and
     * "myshare" offers only cancelling the share.
     */
    public void setShare(final MOANetDiskFileInfoModel moaNetDiskFileInfoModel) {
        final String[] items;
        if (FileType.equals("user")) {
            items = new String[]{"仅对本部门", "完全公开"};
        } else if (FileType.equals("myshare")) {
            items = new String[]{"取消共享"};
        } else {
            items = null;
        }
        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");// before add items
        menuView.addItems(items);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The tapped index is turned back into its label and compared by text, so each
                // label must match the branch strings exactly.
                String itemValue = items[index];
                if (itemValue.equals("仅对本部门")) {
                    // The boolean chooses the scope: false shares with the department only, true
                    // shares publicly.
                    moaNetDiskAction.setShareTask(moaNetDiskFileInfoModel.Guid, false);
                } else if (itemValue.equals("完全公开")) {
                    moaNetDiskAction.setShareTask(moaNetDiskFileInfoModel.Guid, true);
                } else if (itemValue.equals("取消共享")) {
                    moaNetDiskAction.deleteShareTask(moaNetDiskFileInfoModel.Guid);
                }

            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();

    }

    /**
     * The row leaves the list right after the request is sent; the DeleteFileTaskId result only
     * shows a toast and does not reload.
     */
    public void delete(final MOANetDiskFileInfoModel moaNetDiskFileInfoModel) {
        moaNetDiskAction.deleteFile(moaNetDiskFileInfoModel.Guid);
        netDiskFilesLst.remove(moaNetDiskFileInfoModel);
        madapter.notifyDataSetChanged();

    }

    @Override
    public void onNBBack() {
        backLogic();
    }

    @Override
    public void onNBRight() {
        // The popup is built on the first tap only; later taps reuse it through showOrDismiss.
        if (popupWindow == null) {
            String[] titles = {"创建文件夹", "上传文件"};
            int[] images = {R.drawable.moa_netdisk_createfile, R.drawable.moa_netdisk_uploadfile};
            // Index 0 opens the create-folder dialog for the current folder, and index 1 opens the
            // upload-source sheet.
            popupWindow = new EpointGridPopView(this.getActivity(), getNbBar().nbRight, titles, images, new IconClickListener() {

                @Override
                public void iconClick(int index) {
                    switch (index) {
                        case 0:
                            moaNetDiskAction.createFolderDialog(CurrentParentGuid);
                            break;
                        case 1:
                            UploadFileAlert(CurrentParentGuid);
                            break;
                    }
                }
            });
            popupWindow.setNumColumns(2);
        }
        popupWindow.showOrDismiss();
    }

    private void UploadFileAlert(final String parentguid) {
        // The index order here must match the cases in onItemClick and the requestCode branches in
        // onActivityResult: 0 camera, 1 gallery, 2 attachment library, 3 local file chooser.
        final String[] operate = new String[]{"拍照", "相册", "附件库", "本地文件"};
        ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");// before add items
        menuView.addItems(operate);
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        MOAAttachUploadAction.openCamera(
                                getActivity(), new File(moaNetDiskAction.getImageUrl()));
                        break;
                    case 1:
                        MOAAttachUploadAction.openPic(MOANetDiskChildFilesActivity.this
                                .getActivity());
                        break;
                    case 2:
                        // Attachment-library picks skip onActivityResult: the static callback and
                        // tag are set before launch, and the selection arrives in checkedCallBack.
                        Intent intent = new Intent(
                                getActivity(),
                                MOAChooseAttachManagerActivity.class);
                        MOAChooseAttachListActivity.checkFileCallBack = MOANetDiskChildFilesActivity.this;
                        MOAChooseAttachListActivity.tag = CHOOSE_FILE_TAG_NetDisk;
                        startActivity(intent);
                        break;
                    case 3:
                        // Request code 2 here is the same value the requestCode == 2 branch of
                        // onActivityResult checks.
                        FileChooseActivity.goFileChooseActivity(
                                getActivity(), 2, ThemeConfig.getCurrentSelectedTheme().topbarImage,
                                ThemeConfig.getCurrentSelectedTheme().topbarFilterColor);
                        break;
                }

            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MOANetDiskAction.CreateFolderRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A newly created folder shows up only after this reload of the current folder.
                getFilesTask(CurrentParentGuid);
            }
        } else if (requestCode == MOAAttachUploadAction.RequestCode_Camera) {
            // photo taken with the camera
            if (resultCode == Activity.RESULT_OK) {
                // Reads the path from getImageUrl again, the same call used to build the camera's
                // target file.
                CurrentFilePath = moaNetDiskAction.getImageUrl();
                CurrentFileName = new File(CurrentFilePath).getName();
                long filesize = (new File(CurrentFilePath)).length();
                moaNetDiskAction.createFileTask(CurrentFileName, filesize, CurrentParentGuid);

            }
        } else if (requestCode == 2) {
            // local file chosen
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    CurrentFilePath = data.getStringExtra("path");
                    CurrentFileName = new File(CurrentFilePath).getName();
                    long filesize = (new File(CurrentFilePath)).length();
                    // Local files over 8405000 bytes (File.length) are refused with a toast, and
                    // no create request is sent; camera and gallery files are not checked.
                    if (filesize > 8405000) {
                        EpointToast.showShort(this, "文件过大,无法上传!");
                    } else
                        moaNetDiskAction.createFileTask(CurrentFileName, filesize, CurrentParentGuid);

                }
            }
        } else if (requestCode == MOAAttachUploadAction.RequestCode_Pic) {
            // picture chosen from the gallery
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                String[] pro = {MediaStore.Images.Media.DATA};
                //以方便从ContentReslover返回的数据库游标Cursor中找到图片文件的文件路径
                Cursor cursor = managedQuery(uri, pro, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // If the cursor is null or empty, nothing is uploaded and no message is shown.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        CurrentFilePath = cursor.getString(column_index);
                        CurrentFileName = new File(CurrentFilePath).getName();
                        long filesize = (new File(CurrentFilePath)).length();
                        moaNetDiskAction.createFileTask(CurrentFileName, filesize, CurrentParentGuid);

                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MOANetDiskFileInfoModel file = netDiskFilesLst.get(position);
        // IsFolder "1" opens the folder: its guid is pushed on the back stack and its contents are
        // loaded; any other value downloads the file.
        if (file.IsFolder.equals("1")) {
            CurrentParentGuid = file.Guid;
            backlogic.add(CurrentParentGuid);
            showLoading();
            getFilesTask(CurrentParentGuid);
        } else {
            MOADownLoadAction downLoadAction = new MOADownLoadAction(this);
            String downloadUrl = file.DownLoadUrl;
            // An absolute http or https URL is used as is; any other value is treated as relative
            // and appended to the request URL from getMobileOARequestUrl(""). A null URL does
            // nothing.
            if (downloadUrl != null && (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"))) {
                downLoadAction.download(downloadUrl, file.Name, "NETDISK", false);
            } else if (downloadUrl != null) {
                downLoadAction.download(MOACommonAction.getMobileOARequestUrl("") + File.separator + downloadUrl, file.Name, "NETDISK", false);
            }

        }
    }

    @Override
    public void refresh(int taskId, final Object obj) {

        // Both indicators are hidden for every task id, because folder loads use showLoading while
        // the first load uses showProgress.
        hideLoading();
        hideProgress();
        if (taskId == MOANetDiskAction.GetFilesTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // The list is cleared and refilled rather than reassigned, so the adapter
                    // keeps the list object it was built with.
                    netDiskFilesLst.clear();
                    netDiskFilesLst.addAll(moaNetDiskAction.getFilesByJson((JsonObject) obj));
                    madapter.notifyDataSetChanged();
                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOANetDiskAction.DeleteFileTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "删除成功!");
                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOANetDiskAction.SetShareTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "共享成功!");
                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOANetDiskAction.DeleteShareTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "取消共享成功!");
                    // Cancelling a share closes this screen instead of reloading it.
                    finish();
                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOANetDiskAction.CreateFileTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // The create response's UserArea gives the ClientGuid that uploadFile targets
                    // and the AttachGuid stored with the file.
                    final JsonObject UserArea = ((JsonObject) obj).get("UserArea").getAsJsonObject();
                    String clientguid = UserArea.get("ClientGuid").getAsString();
                    String attachguid = UserArea.get("AttachGuid").getAsString();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", CurrentFileName);
                    map.put("path", CurrentFilePath);
                    map.put("attachGuid", attachguid);
                    // The loading indicator stays on during the upload; refresh hides it when the
                    // UploadAttchTaskId result arrives.
                    showLoading();
                    moaNetDiskAction.uploadFile(clientguid, map);

                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOANetDiskAction.UploadAttchTaskId) {
            // Any result other than Boolean.TRUE, including null, counts as failure. The folder is
            // reloaded in both cases.
            EpointToast.showShort(this.getActivity(), Boolean.TRUE.equals(obj) ? "上传成功!" : "上传失败!");
            showLoading();
            getFilesTask(CurrentParentGuid);
        }
    }

    @Override
    public void checkedCallBack(String tag, ArrayList<FrmDownLoadModel> fileList,
                                HashMap<Integer, FrmDownLoadModel> checkObject) {
        // Library files are uploaded directly to the current folder with a new random attachment
        // guid, without the createFileTask step, and the list is not reloaded afterwards.
        if (CHOOSE_FILE_TAG_NetDisk.equals(tag)) {
            for (FrmDownLoadModel m : fileList) {
                String path = m.LocalPath;
                String name = new File(path).getName();
                String attachguid = UUID.randomUUID().toString();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", name);
                map.put("path", path);
                map.put("attachGuid", attachguid);
                moaNetDiskAction.uploadFile(CurrentParentGuid, map);
            }
        }
    }

}

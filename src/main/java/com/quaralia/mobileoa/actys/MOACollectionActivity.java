/*
 * Lists the user's favourites folders for two uses, chosen by the "flag" extra: folder management
 * (the default "1") or picking a folder to save the item passed in "fileinfo". In management mode
 * a tap opens that folder's favourites; otherwise a tap sends an add-favourite request, and the
 * screen closes with RESULT_OK on success. The add button and the swipe "修改" item both open the
 * create/edit screen with request code 3. A RESULT_OK return from it reloads the folder list.
 * Swipe delete removes a folder and then reloads. All task results arrive in refresh, keyed by
 * task id.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmTaskDealFlow;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileoa.action.MOACollectionAction;
import com.quaralia.mobileoa.action.MOANetDiskAction;
import com.quaralia.mobileoa.adapter.MOACollectAdapter;
import com.quaralia.mobileoa.model.MOACollectCategoryInfoModel;
import com.quaralia.mobileoa.model.MOAFavModel;
import com.google.gson.JsonObject;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MOACollectionActivity extends MOABaseActivity implements BaseTask.BaseTaskCallBack, AdapterView.OnItemClickListener {
    @InjectView(R.id.lvCollection)
    SwipeMenuListView mlistview;
    MOAFavModel favModel = null;//如果有数据，代表是收藏操作，没有的话代表是收藏夹管理操作
    MOACollectionAction moaCollectionAction;
    /**
     * Shared with the adapter and replaced in place, so the adapter keeps the same instance.
     */
    List<MOACollectCategoryInfoModel> categoryLst = new ArrayList<MOACollectCategoryInfoModel>();
    MOACollectAdapter madapter;
    String Flag = "1";//1标识收藏管理进入，2标识收藏进入 ,默认是1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_collection_layout);
        // favModel is read only when "flag" is present, so in management mode it stays null.
        if (getIntent().hasExtra("flag")) {
            Flag = getIntent().getStringExtra("flag");
            favModel = (MOAFavModel) getIntent().getSerializableExtra("fileinfo");
        }
        moaCollectionAction = new MOACollectionAction(this);
        getNbBar().setNBTitle("我的收藏");
        getNbBar().nbRight.setImageResource(R.drawable.img_add_btn);
        getNbBar().nbRight.setVisibility(View.VISIBLE);
        // Each row gets two items, edit at index 0 and delete at index 1; the switch in
        // onMenuItemClick relies on this order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(getActivity().getApplicationContext());
                editItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                editItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                editItem.setTitle("修改");
                editItem.setTitleSize(18);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(MOANetDiskAction.dp2px(90, getActivity()));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }

        };
        mlistview.setMenuCreator(creator);
        mlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position maps straight onto categoryLst.
                MOACollectCategoryInfoModel category = categoryLst.get(position);
                switch (index) {
                    case 0:
                        Intent mintent = new Intent(getActivity(), MOACollectCreateCategoryActivity.class);
                        mintent.putExtra("guid", category.ParentCategoryGuid);
                        mintent.putExtra("categoryguid", category.CateGoryGuid);
                        // Sending "name" switches the create screen into edit mode; "categoryguid"
                        // tells it which folder to change.
                        mintent.putExtra("name", category.CateGoryName);
                        mintent.putExtra("des", category.CategoryDes);
                        startActivityForResult(mintent, 3);
                        break;
                    case 1:
                        // The row is not removed here; the DelCategoryTaskId result shows a toast
                        // and fetches the list again.
                        moaCollectionAction.DelCategoryTask(category.CateGoryGuid);
                        break;
                    default:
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

        mlistview.setOnItemClickListener(this);
        moaCollectionAction.getCollectCategoryLstTask();
        madapter = new MOACollectAdapter(categoryLst, getActivity());
        mlistview.setAdapter(madapter);
    }

    @Override
    public void onNBRight() {
        super.onNBRight();
        Intent mintent = new Intent(getActivity(), MOACollectCreateCategoryActivity.class);
        // An empty parent id and no "name" extra, so the create screen opens in add mode.
        mintent.putExtra("guid", "");
        startActivityForResult(mintent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {//创建或修改收藏夹
            // Reloads only on RESULT_OK, so leaving the create screen without saving keeps the
            // current list.
            if (resultCode == RESULT_OK) {
                moaCollectionAction.getCollectCategoryLstTask();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                moaCollectionAction.getCollectCategoryLstTask();
            }
        }
    }

    @Override
    public void refresh(int taskId, final Object obj) {
        // Called for every task result, before the task id is checked.
        hideProgress();
        if (taskId == MOACollectionAction.GetCollectCategoryLstTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {
                @Override
                public void deal() {
                    // Clearing before addAll makes each reply fully replace the folder list, so
                    // deleted or renamed folders do not linger.
                    categoryLst.clear();
                    categoryLst
                            .addAll(moaCollectionAction.getCategoryLstByJson((JsonObject) obj));
                    madapter.notifyDataSetChanged();
                }
            }, null, null, null).dealFlow();

        } else if (taskId == MOACollectionAction.AddFavTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    // Adding a favourite returns RESULT_OK to the screen that opened this picker
                    // and closes it.
                    setResult(RESULT_OK);
                    finish();
                }
            }, null, null, null).dealFlow();
        } else if (taskId == MOACollectionAction.DelCategoryTaskId) {
            new FrmTaskDealFlow(this, (JsonObject) obj, new FrmTaskDealFlow.BusinessOperation() {

                @Override
                public void deal() {
                    EpointToast.showShort(getActivity(), "删除成功");
                    moaCollectionAction.getCollectCategoryLstTask();
                }
            }, null, null, null).dealFlow();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MOACollectCategoryInfoModel category = categoryLst.get(position);
        if (Flag.equals("1")) {
            String viewtitle = "";
            // A 12-character name becomes its first 10 characters plus "..."; a name of 10
            // characters or fewer is used as is.
            if (category.CateGoryName.length() > 10) {
                viewtitle = category.CateGoryName.substring(0, 10);
                viewtitle += "...";
            } else {
                viewtitle = category.CateGoryName;
            }
            Intent mintent = new Intent(getActivity(), MOACollectFavActivity.class);
            mintent.putExtra("guid", category.CateGoryGuid);
            mintent.putExtra("viewtitle", viewtitle);
            startActivity(mintent);
        } else {
            // Any flag other than "1" takes this path and adds favModel to the tapped folder.
            moaCollectionAction.addFavoriteTask(category, favModel);
        }
    }

}

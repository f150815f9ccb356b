/*
 * Demo page with one button that pops up a bottom action sheet of three entries plus a cancel
 * button, and a text line that reports the outcome. Choosing an entry goes to onItemClick, which
 * writes that entry's text. Dismissing the sheet runs the dismiss listener, which writes the
 * cancelled message only when the sheet reports getIsCancel.
 */
package com.quaralia.frame.smp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.custom.ActionSheet;
import com.quaralia.frame.R;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * iOS风格ActionSheet示例：从底部弹出操作菜单，显示点了哪一项或已取消
 */
public class SMPActionSheetFragment extends SMPBaseFragment implements ActionSheet.MenuItemClickListener {

    static final String[] Items = {"拍照", "从相册选择", "保存图片"};

    TextView tvResult;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ActionSheet从主题读取外观
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dip2px(getActivity(), 16);
        layout.setPadding(pad, pad, pad, pad);

        Button btnShow = new Button(getActivity());
        btnShow.setText("弹出ActionSheet");
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
        layout.addView(btnShow);

        tvResult = new TextView(getActivity());
        tvResult.setTextSize(16);
        tvResult.setPadding(0, pad, 0, 0);
        layout.addView(tvResult);
        setLayout(layout);
    }

    /**
     * A new sheet is built on every tap, so each sheet's listeners refer to that sheet alone.
     * Tapping outside the menu also dismisses it, and that path goes through the same dismiss
     * listener.
     */
    void showActionSheet() {
        final ActionSheet menuView = new ActionSheet(getActivity());
        menuView.setCancelButtonTitle("取消");
        menuView.addItems(Items);
        menuView.setItemClickListener(this);
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (menuView.getIsCancel()) {
                    tvResult.setText("已取消");
                }
            }
        });
        menuView.showMenu();
    }

    @Override
    public void onItemClick(int itemPosition) {
        // itemPosition indexes Items directly, so the sheet's entries must stay in the same order
        // as the array passed to addItems.
        tvResult.setText("你点击了：" + Items[itemPosition]);
    }
}

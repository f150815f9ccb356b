/*
 * Demo page with a custom-drawn loading view that bounces a shape, a status text, and a button
 * that stops or restarts it. ShapeLoadingView runs one infinite ValueAnimator whose value goes 0
 * to 1 to 0 each second, stores it as height and redraws. Each repeat switches to the next of
 * three shapes. onDraw places the shape between the ground line and the top edge and shrinks the
 * shadow as the shape rises. The animation starts when the page is built and stops in
 * onDestroyView.
 */
package com.quaralia.frame.smp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.actys.SMPBaseFragment;
import com.quaralia.frame.core.utils.DensityUtil;

/**
 * 仿58同城loading控件示例：圆、方块、三角轮流跳起落下，下方影子随高度缩放
 */
public class SMPShapeLoadingViewFragment extends SMPBaseFragment {

    ShapeLoadingView loadingView;
    TextView tvLoading;
    Button btnToggle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);

        loadingView = new ShapeLoadingView(getActivity());
        layout.addView(loadingView, new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 80),
                DensityUtil.dip2px(getActivity(), 120)));

        tvLoading = new TextView(getActivity());
        tvLoading.setText("加载中...");
        tvLoading.setTextColor(Color.GRAY);
        tvLoading.setTextSize(14);
        layout.addView(tvLoading);

        btnToggle = new Button(getActivity());
        btnToggle.setText("停止");
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop discards the animator, so isRunning is false afterwards. The button and
                // text follow the view's own state rather than a separate flag.
                if (loadingView.isRunning()) {
                    loadingView.stop();
                    tvLoading.setText("已停止");
                    btnToggle.setText("开始");
                } else {
                    loadingView.start();
                    tvLoading.setText("加载中...");
                    btnToggle.setText("停止");
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(getActivity(), 24);
        layout.addView(btnToggle, lp);
        setLayout(layout);
        loadingView.start();
    }

    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            // Cancels the infinite animator; otherwise it would keep updating height and
            // invalidating after the view is torn down.
            loadingView.stop();
        }
        super.onDestroyView();
    }

    /**
     * 跳动的形状：每跳一次（起落一个来回）换一种形状
     */
    static class ShapeLoadingView extends View {
        /**
         * The shape codes double as indexes into Colors, and onAnimationRepeat cycles them modulo
         * 3, so adding a shape means growing both.
         */
        static final int SHAPE_CIRCLE = 0, SHAPE_RECT = 1, SHAPE_TRIANGLE = 2;
        static final int[] Colors = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        ValueAnimator animator;
        /** 0在地面，1在最高处 */
        float height = 0;
        int shape = SHAPE_CIRCLE;

        ShapeLoadingView(Context context) {
            super(context);
            shadowPaint.setColor(0x33000000);
        }

        boolean isRunning() {
            return animator != null && animator.isRunning();
        }

        void start() {
            // Calling stop first cancels any earlier animator, so repeated starts never leave two
            // animators driving height.
            stop();
            // The keyframes 0, 1, 0 make each one-second cycle a full rise and fall, so each
            // repeat, and with it each shape change, happens on the ground.
            animator = ValueAnimator.ofFloat(0f, 1f, 0f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    height = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                    shape = (shape + 1) % 3;
                }
            });
            animator.start();
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Resetting height puts the shape back on the ground. shape is kept, so a restart
            // continues from the current shape.
            height = 0;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float w = getWidth();
            float h = getHeight();
            // Example for the 80 by 120 dp box set by the fragment, taking 1 dp as 1 px: size =
            // 24, shadowH = 4.8 and ground = 110.4. At height 0, top = 86.4, so the shape's bottom
            // sits on ground. At height 1, top = 86.4 - 86.4 = 0.
            float size = Math.min(w, h) * 0.3f;
            float shadowH = size * 0.2f;
            float ground = h - shadowH * 2;
            float top = ground - size - height * (ground - size);
            float cx = w / 2;

            // 影子：越高越小
            float shadowW = size * (1f - 0.5f * height);
            // The shadow width goes from size on the ground to half of that at the peak, within a
            // band between 1.5 and 0.5 shadowH above the bottom. In the example above it is 24
            // down to 12 px wide, spanning y 112.8 to 117.6.
            canvas.drawOval(new android.graphics.RectF(cx - shadowW / 2, h - shadowH * 1.5f, cx + shadowW / 2,
                    h - shadowH * 0.5f), shadowPaint);

            paint.setColor(Colors[shape]);
            if (shape == SHAPE_CIRCLE) {
                canvas.drawCircle(cx, top + size / 2, size / 2, paint);
            } else if (shape == SHAPE_RECT) {
                canvas.drawRect(cx - size / 2, top, cx + size / 2, top + size, paint);
            } else {
                // The triangle points up, with its base on the same bottom edge as the circle and
                // square. path is reused, so it is reset every frame.
                path.reset();
                path.moveTo(cx, top);
                path.lineTo(cx + size / 2, top + size);
                path.lineTo(cx - size / 2, top + size);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }
}

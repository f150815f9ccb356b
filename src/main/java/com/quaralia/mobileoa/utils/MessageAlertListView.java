/*
 * A per-gesture state machine in onTouchEvent drives the swipe. ACTION_DOWN picks the touched row
 * and opens a VelocityTracker, ACTION_MOVE decides between vertical scrolling and a horizontal
 * swipe, and ACTION_UP or ACTION_CANCEL hands the row to performDismiss or animateBack. startSwipe
 * and endSwipe bracket a swipe by pausing and restoring the refresh layout, and stopTracking
 * resets the gesture fields. While performDismiss animates, the dismissing flag stops new downs
 * from opening a tracker. With no callback set, every event goes straight to ListView.
 */
package com.quaralia.mobileoa.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * 消息提醒列表：行可以左右滑出删除。滑过一半宽度或快速甩动时行滑出屏幕，
 * 然后回调OnDismissCallback（参数为适配器中的位置）；否则行弹回原位。
 * 横向滑动时暂停外层的下拉刷新，避免手势被它抢走。页脚、页眉行不能滑动。
 */
public class MessageAlertListView extends ListView {

	public interface OnDismissCallback {
		/**
		 * @param dismissPosition
		 *            被滑走的行在适配器中的位置
		 */
		void onDismiss(int dismissPosition);
	}

	private OnDismissCallback onDismissCallback;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Enabled state saved by startSwipe and put back by endSwipe, so a refresh layout that was
	 * already disabled stays disabled.
	 */
	private boolean refreshWasEnabled;

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private long animationTime;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downView;
	/**
	 * 为空表示当前手势不会触发滑动删除
	 */
	private VelocityTracker velocityTracker;
	/**
	 * True once the gesture has been claimed as a horizontal swipe; only startSwipe sets it.
	 */
	private boolean swiping;
	/**
	 * 滑出动画进行中，期间不接受新的滑动
	 */
	private boolean dismissing;

	public MessageAlertListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// Raised sixteen-fold so only a deliberate flick dismisses a short drag; with a system
		// minimum of 50 px/s the threshold is 800 px/s.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
	}

	/**
	 * 外层的下拉刷新控件，横向滑动期间将其停用
	 */
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	/**
	 * 只有数据行可以滑动删除，页眉页脚（如加载更多）不可以
	 */
	private boolean isDismissable(int position) {
		// Example with one header, one footer and getCount() of 12: positions 1 to 10 qualify, 0
		// and 11 do not.
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onDismissCallback == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			stopTracking();
			if (!dismissing) {
				downX = ev.getRawX();
				downY = ev.getRawY();
				// pointToPosition takes view-local coordinates, unlike the raw ones kept for the
				// deltas.
				downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (isDismissable(downPosition)) {
					// The child index is the position minus the first visible one; a null child
					// leaves no tracker, so the gesture is ignored.
					downView = getChildAt(downPosition - getFirstVisiblePosition());
					if (downView != null) {
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(ev);
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null) {
				break;
			}
			velocityTracker.addMovement(ev);
			float deltaX = ev.getRawX() - downX;
			float deltaY = ev.getRawY() - downY;
			if (!swiping) {
				if (Math.abs(deltaY) > touchSlop && Math.abs(deltaY) >= Math.abs(deltaX)) {
					// 纵向滚动列表，本次手势不再当作滑动删除
					stopTracking();
					break;
				}
				// Example with a slop of 8: moving 20 right and 6 down starts a swipe, while 20
				// right and 12 down keeps waiting.
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					startSwipe(ev);
				}
			}
			if (swiping) {
				downView.setTranslationX(deltaX);
				// Alpha reaches 0 at half the list width: at width 1000 a 250 px drag gives 0.5.
				downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / getWidth())));
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (velocityTracker == null) {
				break;
			}
			if (swiping) {
				velocityTracker.addMovement(ev);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float deltaX = ev.getRawX() - downX;
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// Distance is checked first: past half the width the row leaves on the side it was
				// dragged to, whatever the release speed.
				if (Math.abs(deltaX) > getWidth() / 2) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (absVelocityX >= minFlingVelocity && absVelocityY < absVelocityX
						&& (velocityX < 0) == (deltaX < 0)) {
					// A fling counts only when it is fast enough, more horizontal than vertical
					// and in the drag's direction; flicking back toward the start snaps the row
					// back.
					dismiss = true;
					dismissRight = velocityX > 0;
				}
				if (dismiss) {
					performDismiss(downView, downPosition, dismissRight);
				} else {
					animateBack(downView);
				}
				endSwipe();
				return true;
			}
			stopTracking();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null) {
				break;
			}
			if (swiping) {
				animateBack(downView);
				endSwipe();
				return true;
			}
			stopTracking();
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 开始横向滑动：取消列表自身的按下/滚动处理，并暂停下拉刷新
	 */
	private void startSwipe(MotionEvent ev) {
		swiping = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		if (swipeRefreshLayout != null) {
			refreshWasEnabled = swipeRefreshLayout.isEnabled();
			swipeRefreshLayout.setEnabled(false);
		}
		// A copied CANCEL sent to ListView ends the press and tap handling it began on DOWN.
		MotionEvent cancelEvent = MotionEvent.obtain(ev);
		cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancelEvent);
		cancelEvent.recycle();
	}

	private void endSwipe() {
		// Restores only when a swipe saved the state; otherwise refreshWasEnabled may hold a stale
		// value.
		if (swiping && swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(refreshWasEnabled);
		}
		stopTracking();
	}

	private void stopTracking() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swiping = false;
		downView = null;
		downPosition = INVALID_POSITION;
	}

	private void animateBack(View view) {
		view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
	}

	/**
	 * 行滑出屏幕后回调删除，并把行视图恢复原状（视图可能被复用）
	 */
	private void performDismiss(final View view, final int position, boolean toRight) {
		// Blocks new swipes until onAnimationEnd clears it.
		dismissing = true;
		view.animate().translationX(toRight ? getWidth() : -getWidth()).alpha(0)
				.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate().setListener(null);
						dismissing = false;
						// 动画期间数据可能已经刷新，位置不再有效时放弃
						if (onDismissCallback != null && isDismissable(position)) {
							// Headers are subtracted, so with one header position 3 is reported as
							// 2.
							onDismissCallback.onDismiss(position - getHeaderViewsCount());
						}
						// Reset after the callback so a reused row view is not left transparent
						// and offset.
						view.setTranslationX(0);
						view.setAlpha(1);
					}
				});
	}
}

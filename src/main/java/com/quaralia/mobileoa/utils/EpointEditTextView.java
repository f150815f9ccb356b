/*
 * Shows users as tappable name chips, wrapped into rows inside a vertical container, with one edit
 * box as the last child for typing more entries. Entries live in usersData and in parallel name,
 * GUID and department lists that must stay equal in length and order; the lists passed to setUsers
 * are held by reference and changed in place. Every change goes through setUsers, which rebuilds
 * all rows from usersData and re-appends the edit box. Enter, space or focus loss turns typed text
 * into a chip, and delete on an empty box removes the last chip or all selected chips.
 */
package com.quaralia.mobileoa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.utils.DensityUtil;

import java.util.ArrayList;

/**
 * The Context must be an Activity that also implements EpointEditTextCallBack; the constructors
 * and init cast it and throw ClassCastException otherwise.
 */
public class EpointEditTextView extends LinearLayout implements View.OnKeyListener,
		View.OnFocusChangeListener
{
	/**
	 * Index i of each list describes the same user as usersData at i, so every delete path removes
	 * the same index from all of them.
	 */
	private ArrayList<String> guidList;
	private ArrayList<String> nameList;
	private ArrayList<String> dpList;
	EditText editText;
	private boolean canDel;
	float density;
	InputMethodManager imm;
	/**
	 * The view that currently takes input; chip clicks and onTouchUp focus it and show the
	 * keyboard through it.
	 */
	EpointEditTextView currEditTextView;
	ArrayList<EpointEditInfo> usersData;
	/**
	 * mHeight is the height of one chip row; setUsers sets the layout height to one mHeight per
	 * row.
	 */
	private int mHeight, mScreenWidth;
	int textSize = 13;
	int cursorWidth = 2;
	int CursorHeight = 30;
	Context context;
	public String EETTAG = "";
	public boolean isKeyBoardShow = false;
	public boolean isFocuse = false;
	public EpointEditTextCallBack deletePersonCallback;

	public interface EpointEditTextCallBack
	{
		public void removeUser(EpointEditTextView editTextView);
	}

	public EpointEditTextView(Context context)
	{
		super(context);
		this.context = context;
		this.deletePersonCallback = (EpointEditTextCallBack) context;
		this.setOrientation(LinearLayout.VERTICAL);
		init();
	}

	public EpointEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.deletePersonCallback = (EpointEditTextCallBack) context;
		this.setOrientation(LinearLayout.VERTICAL);
		init();
	}

	public EpointEditTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.deletePersonCallback = (EpointEditTextCallBack) context;
		this.setOrientation(LinearLayout.VERTICAL);
		init();
	}

	private void init()
	{
		setOnKeyListener(this);
		usersData = new ArrayList<EpointEditInfo>();

		// Density and screen width come from the Activity's default display; the screen width is
		// the fallback row width before the view is laid out.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.density = dm.density;
		this.mScreenWidth = dm.widthPixels;
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		setFocusable(true);
		setFocusableInTouchMode(true);
		currEditTextView = this;
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.setOnKeyListener(this);
		editText.setFocusable(true);
		editText.requestFocus();
		editText.setFocusableInTouchMode(true);
		editText.setOnFocusChangeListener(this);
		this.addView(editText);
	}

	public void setVisible(boolean v)
	{
		editText.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public class EpointEditInfo
	{
		public Object obj;

		public String name;

		public String id;
	}

	/**
	 * UserGuid needs at least as many entries as UserName, and obj stores each entry's position.
	 * The lists are kept, not copied, so later additions and deletions also change the caller's
	 * lists.
	 */
	public void setUsers(ArrayList<String> UserName,
			ArrayList<String> UserGuid, ArrayList<String> dpNameLists)
	{
		usersData.clear();
		guidList = UserGuid;
		nameList = UserName;
		dpList = dpNameLists;
		for (int i = 0; i < UserName.size(); i++)
		{
			EpointEditInfo info = new EpointEditInfo();
			info.name = UserName.get(i);
			info.id = UserGuid.get(i);
			info.obj = i;
			usersData.add(info);
		}
		setUsers(usersData);
	}

	/**
	 * Rebuilds every row from usersData; the edit box is detached first so it survives
	 * removeAllViews and can be appended again at the end.
	 */
	private void setUsers(ArrayList<EpointEditInfo> list)
	{

		EditText editText = null;
		if (getChildCount() >= 1)
		{
			if (EditText.class
					.getName()
					.equals(getChildAt(getChildCount() - 1).getClass()
							.getName()))
			{
				editText = (EditText) getChildAt(getChildCount() - 1);
				removeViewAt(getChildCount() - 1);
			}

			if (getChildCount() >= 1)
			{
				LinearLayout removeLayout = (LinearLayout) getChildAt(getChildCount() - 1);
				removeLayout.removeAllViews();

			}

		}
		this.removeAllViews();
		// Height restarts at one row and grows by mHeight for each wrap; layout params must
		// already be set, since getLayoutParams is used directly.
		getLayoutParams().height = mHeight;

		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER_VERTICAL);
		int lineWidth = 0;
		int lineCount = 0;
		int wPadding = DensityUtil.dip2px(context, 5); // 左右内边距
		int hPadding = DensityUtil.dip2px(context, 3); // 上下内边距
		addView(line);
		for (int i = 0; i < usersData.size(); i++)
		{
			EpointEditInfo info = usersData.get(i);
			LinearLayout layout = new LinearLayout(context);

			TextView textView = new TextView(context);
			textView.setText(info.name);
			textView.setClickable(true);
			// The tag records selection, "0" for unselected and "1" for selected; delUserView
			// removes every chip tagged "1".
			textView.setTag("0");
			textView.setBackgroundResource(R.drawable.moa_username_bg);
			textView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if ("0".equals(v.getTag()))
					{
						v.setBackgroundResource(R.drawable.moa_username_selected_bg);
						v.setTag("1");
					}
					else
					{
						v.setBackgroundResource(R.drawable.moa_username_bg);
						v.setTag("0");
					}
					currEditTextView.requestFocus();
					imm.showSoftInput(currEditTextView,
							InputMethodManager.SHOW_FORCED);
					currEditTextView.isKeyBoardShow = true;
				}
			});
			textView.setTextSize(textSize);
			textView.setSingleLine(true);
			textView.setEnabled(true);
			textView.setTextColor(Color.BLACK);
			layout.setPadding(wPadding, hPadding, wPadding, hPadding);
			TextPaint paint = textView.getPaint();
			layout.addView(textView);
			float len = paint.measureText(info.name);
			Log.i("len", "" + len);
			lineCount++;
			// Each chip adds its text width plus a gap that grows with its place in the row, 10 dp
			// for the first and 20 dp for the second. At density 2, two 60 px names give 60+20 and
			// then 60+40, for a row width of 180 px.
			lineWidth += len + DensityUtil.dip2px(context, lineCount * 10);
			// The limit is the view width less 55 dp; at 720 px and density 2 that is 720-110 =
			// 610 px, and the chip that crosses it starts the next row.
			if (lineWidth > (this.getmWidth() - DensityUtil.dip2px(context, 55)))
			{
				getLayoutParams().height += mHeight;
				lineCount = 1;
				lineWidth = 0;
				lineWidth += len + 10;
				line = new LinearLayout(context);
				line.setGravity(Gravity.CENTER_VERTICAL);
				line.addView(layout);
				addView(line);
			}
			else
			{
				line.addView(layout);
			}
		}
		if (usersData.size() == 0)
		{
			getLayoutParams().height = mHeight;
		}
		if (editText == null)
		{
			editText = this.editText;
		}
		// Clearing the text stops an already committed entry from being turned into a chip again
		// on the next focus loss.
		editText.setText("");
		this.addView(editText);
	}

	public void onTouchUp(View v)
	{
		// Compares by id, so two views sharing an id, including two without one, count as the same
		// view and nothing happens.
		if (currEditTextView == null || currEditTextView.getId() != v.getId())
		{
			if (currEditTextView == null)
			{
				isFocuse = true;
				this.requestFocus();
				imm.showSoftInput(this, 0);
				currEditTextView = this;
				editText.setFocusable(true);
				editText.requestFocus();
				editText.setFocusableInTouchMode(true);
			}
			else
			{
				this.requestFocus();
				if (!currEditTextView.isKeyBoardShow)
				{
					imm.showSoftInput(this, 0);
					isFocuse = true;
				}
				else
				{
					isFocuse = true;
					isKeyBoardShow = true;
				}
				currEditTextView.isKeyBoardShow = false;
				currEditTextView = this;
				editText.setFocusable(true);
				editText.requestFocus();
				editText.setFocusableInTouchMode(true);
			}
		}
	}

	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}

	public int getCursorWidth()
	{
		return cursorWidth;
	}

	public void setCursorWidth(int cursorWidth)
	{
		this.cursorWidth = cursorWidth;
	}

	public int getCursorHeight()
	{
		return (int) (CursorHeight * density);
	}

	public void setCursorHeight(int cursorHeight)
	{
		CursorHeight = cursorHeight;
	}

	private int getmWidth()
	{
		// For MATCH_PARENT the measured width is used, or the screen width while that is still 0;
		// any other value is returned as the layout width itself.
		return this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? this.getWidth() == 0 ? mScreenWidth
				: this.getWidth()
				: this.getLayoutParams().width;
	}

	public int getmHeight()
	{
		return mHeight;
	}

	public void setmHeight(int mHeight)
	{
		this.mHeight = mHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

		super.onLayout(changed, l, t, r, b);

	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{

		super.setLayoutParams(params);
		// The first params fix the one-row height unless setmHeight ran earlier; later calls leave
		// it unchanged.
		if (mHeight == 0)
		{
			mHeight = params.height;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{

		// Back key-up goes to the default handling and is reported as not consumed, leaving it for
		// others to handle.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
		{
			super.onKeyUp(keyCode, event);
			return false;
		}
		// key-down events are only consumed for the edit box or delete, and never
		// for a delete while the edit box still holds text
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (!(v == editText || keyCode == KeyEvent.KEYCODE_DEL)
						|| keyCode == KeyEvent.KEYCODE_BACK
						|| (!TextUtils.isEmpty(editText.getText()) && keyCode == KeyEvent.KEYCODE_DEL)))
		{
			return false;
		}
		// A chip delete needs a DEL down on an empty box, which sets canDel, followed by the DEL
		// up. When DEL erases the last letter, its down returned early above, so its up finds
		// canDel unset and removes no chip.
		if (v == this || v == editText && TextUtils.isEmpty(editText.getText()))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (TextUtils.isEmpty(editText.getText()))
				{
					canDel = true;
				}
				else
				{
					canDel = false;
				}
			}
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_DEL && canDel)
			{
				delUserView(v);
				canDel = false;
			}
		}
		// Any event sent to the container itself that gets this far is consumed.
		if (v == this)
		{

			return true;
		}
		if (v == editText && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE))
		{
			// The focus listener is detached while the rebuild moves the edit box, so a focus loss
			// this causes cannot commit the same text a second time through onFocusChange.
			editText.setOnFocusChangeListener(null);
			String editcontent = editText.getText().toString();
			if (!TextUtils.isEmpty(editcontent))
			{
				EpointEditInfo info = new EpointEditInfo();
				info.obj = usersData.size();
				info.name = editcontent;
				// A typed entry uses its text as both name and id, with an empty department.
				info.id = editcontent;
				usersData.add(info);
				if (nameList == null)
				{
					nameList = new ArrayList<String>();
				}
				nameList.add(editcontent);
				if (dpList == null)
				{
					dpList = new ArrayList<String>();
				}
				dpList.add("");
				if (guidList == null)
				{
					guidList = new ArrayList<String>();
				}
				guidList.add(editcontent);
				// setUsers rebuilds usersData from the lists, so the entry added above is replaced
				// by an equal one.
				setUsers(nameList, guidList, dpList);
			}
			editText.setOnFocusChangeListener(this);
		}
		return true;
	}

	private void delUserView(View v)
	{
		if (v == editText)
		{
			// The last row sits just before the edit box; with no rows, getChildAt(-1) returns
			// null and nothing is deleted.
			LinearLayout layout = (LinearLayout) getChildAt(getChildCount() - 2);
			if (layout != null && layout.getChildCount() > 0)
			{
				layout.removeViewAt(layout.getChildCount() - 1);
				if (layout.getChildCount() == 0)
					removeView(layout);

				if (usersData.size() > 0)
				{
					usersData.remove(usersData.size() - 1);
					guidList.remove(guidList.size() - 1);
					nameList.remove(nameList.size() - 1);
					dpList.remove(dpList.size() - 1);
				}
			}
		}
		else
		{
			// layout选择TextView大于一条
			if (this.getChildCount() > 1)
			{
				this.currEditTextView = this;
				// Scans every row, skipping the last child, which is the edit box.
				for (int i = 0; i < this.getChildCount() - 1; i++)
				{
					LinearLayout layout = (LinearLayout) this.getChildAt(i);
					for (int j = 0; j < layout.getChildCount(); j++)
					{
						LinearLayout userLayout = (LinearLayout) layout.getChildAt(j);
						if (userLayout.getChildCount() > 0
								&& "1".equals(userLayout.getChildAt(0).getTag()))
						{
							layout.removeView(userLayout);
							// The flat index counts the chips of the rows above this one.
							int k = j;
							for (int r = 0; r < i; r++)
								k += ((LinearLayout) this.getChildAt(r)).getChildCount();
							// Example: with rows of 3 and 2 chips and the second chip of row two
							// selected, k = 1 + 3 = 4, which is the fifth user.
							usersData.remove(k);
							guidList.remove(k);
							nameList.remove(k);
							dpList.remove(k);
							// Setting j to -1 restarts the row scan, because the removal shifted
							// the remaining chips left.
							j = -1;
						}
					}
					if (layout.getChildCount() == 0)
					{
						this.removeView(layout);
						// An emptied row is removed and the scan restarts from the first row,
						// since the row indices have shifted.
						i = -1;
					}
				}
				// Called after every selection delete with this view, even when no chip was
				// selected.
				deletePersonCallback.removeUser(this.currEditTextView);
			}
		}
	}

	public void DelAllUsers()
	{
		// Removes all children of the current view, edit box included, and clears the four lists,
		// which must be non-null, so setUsers or a typed entry has to come first. The caller's
		// lists are cleared as well, since they are shared.
		currEditTextView.removeAllViews();
		usersData.clear();
		guidList.clear();
		nameList.clear();
		dpList.clear();
	}

	public String getUserIds()
	{
		// Each id is followed by a semicolon, so two users give "a;b;" and none gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usersData.size(); i++)
		{
			EpointEditInfo info = usersData.get(i);
			sb.append(info.id);
			sb.append(";");
		}
		return sb.toString();
	}

	public String getNames()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usersData.size(); i++)
		{
			EpointEditInfo info = usersData.get(i);
			sb.append(info.name);
			sb.append(";");
		}
		return sb.toString();
	}

	public ArrayList<EpointEditInfo> getDatas()
	{
		return usersData;
	}

	public ArrayList<String> getGuidList()
	{
		return guidList;
	}

	public ArrayList<String> getNameList()
	{
		return nameList;
	}

	public ArrayList<String> getDpList()
	{
		return dpList;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Losing focus with text in the box commits that text as a chip, the same way Enter or
		// space does.
		if (v == editText && !hasFocus)
		{
			String editcontent = ((EditText) v).getText().toString();
			if (!TextUtils.isEmpty(editcontent))
			{
				EpointEditInfo info = new EpointEditInfo();
				info.obj = usersData.size();
				info.name = editcontent;
				info.id = editcontent;
				usersData.add(info);
				if (nameList == null)
				{
					nameList = new ArrayList<String>();
				}
				nameList.add(editcontent);
				if (dpList == null)
				{
					dpList = new ArrayList<String>();
				}
				dpList.add("");
				if (guidList == null)
				{
					guidList = new ArrayList<String>();
				}
				guidList.add(editcontent);
				setUsers(nameList, guidList, dpList);
			}
		}
	}
}

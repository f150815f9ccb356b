/*
 * Binds the search bar inside a page's inflated layout. Both the keyboard's search, done, go or
 * Enter actions and a click on the search button end in doSearch. doSearch hides the soft keyboard
 * and then passes the raw input text to the listener. When the root or the input field is missing,
 * no listeners are attached and the public methods do nothing harmful.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.frame.R;

/**
 * 页面里的搜索栏(布局 frm_search_bar，由页面 include 进来)。用户按软键盘的搜索/回车或点"搜索"按钮时，
 * 把输入框里的关键字交给 SearchActionListener.search；clearKeyWord 只清空输入框，不触发搜索。
 */
public class FrmSearchBar implements View.OnClickListener, TextView.OnEditorActionListener {
	private View searchBar;
	private EditText etKeyWord;
	private View btnSearch;
	private SearchActionListener listener;

	/**
	 * The listener is stored before the null check so it stays set even when binding fails.
	 */
	public FrmSearchBar(View rootView, SearchActionListener listener) {
		this.listener = listener;
		if (rootView == null) {
			Log.e("FrmSearchBar", "root view is null");
			return;
		}
		etKeyWord = (EditText) rootView.findViewById(R.id.frm_search_et);
		btnSearch = rootView.findViewById(R.id.frm_search_btn);
		searchBar = rootView.findViewById(R.id.frm_search_bar);
		if (searchBar == null && etKeyWord != null) {
			// include 时改了根的 id，就取输入框所在的那一栏
			searchBar = (View) etKeyWord.getParent();
		}
		// Without the input field nothing can trigger a search, so listener setup is skipped.
		// searchBar may still have been found.
		if (etKeyWord == null) {
			Log.e("FrmSearchBar", "layout has no frm_search_bar included");
			return;
		}
		etKeyWord.setOnEditorActionListener(this);
		if (btnSearch != null) {
			// The button is optional; pages without one search only from the keyboard.
			btnSearch.setOnClickListener(this);
		}
	}

	/**
	 * 清空关键字(不触发搜索)
	 */
	public void clearKeyWord() {
		if (etKeyWord != null) {
			etKeyWord.setText("");
		}
	}

	/**
	 * 隐藏整个搜索栏
	 */
	public void hideSearch() {
		if (searchBar != null) {
			searchBar.setVisibility(View.GONE);
		}
	}

	private void doSearch() {
		if (etKeyWord == null) {
			return;
		}
		// The keyboard is closed before the callback so a results page is not covered by it.
		InputMethodManager imm = (InputMethodManager) etKeyWord.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
		}
		if (listener != null) {
			// The text is passed as typed, untrimmed, and may be empty.
			listener.search(etKeyWord.getText().toString());
		}
	}

	@Override
	public void onClick(View v) {
		doSearch();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Go are accepted as well as Search, so keyboards that label the action key
		// differently still search.
		boolean imeSearch = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO;
		// 硬键盘回车按下、抬起各来一次，只在按下时搜
		boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		// Enter is consumed on both the down and the up event, but a search runs only on down. One
		// key press therefore searches once.
		if (enterKey) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doSearch();
			}
			return true;
		}
		if (imeSearch) {
			doSearch();
			return true;
		}
		// Other actions, such as Next, are left to the system's default handling.
		return false;
	}

	public interface SearchActionListener {
		public void search(String keyWord);
	}
}

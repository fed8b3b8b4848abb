/*
 * Inflates its layout into itself, then wires four paths. Edits refresh the delete icon and call
 * onRefreshAutoComplete. The IME or enter key calls onSearch. The delete icon clears the text.
 * Back finishes the host activity. Listener calls go through mListener, so nothing is reported
 * until setSearchViewListener has run.
 */
package com.evnotro.wzry.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.wzry.R;

/**
 * Search bar: a back button, the input and a delete icon. The IME search or enter key hands the
 * text to the listener's onSearch, every edit to onRefreshAutoComplete.
 */
public class CustomSearchView extends LinearLayout {

	public interface SearchViewListener {
		void onRefreshAutoComplete(String text);

		void onSearch(String text);
	}

	/**
	 * Null until setSearchViewListener is called; every callback checks it first.
	 */
	private SearchViewListener mListener;

	public CustomSearchView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_search_layout, this);
		final EditText etInput = (EditText) findViewById(R.id.search_et_input);
		final View ivDelete = findViewById(R.id.search_iv_delete);
		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon shows only while there is text, e.g. it hides once the last
				// character is erased.
				ivDelete.setVisibility(s.length() > 0 ? VISIBLE : GONE);
				if (mListener != null) {
					// Runs on every change, including the clearing done by the delete icon, which
					// reports "".
					mListener.onRefreshAutoComplete(s.toString());
				}
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter key calls here on down and on up: search once, on up.
				if (mListener != null && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
					mListener.onSearch(etInput.getText().toString());
				}
				// Always consumes the action, so the key's down event is swallowed as well, and
				// the IME doesn't run its own default for the search key.
				return true;
			}
		});
		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which hides the icon and reports "" to the
				// listener.
				etInput.setText("");
			}
		});
		findViewById(R.id.search_btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only works when the view was inflated with an Activity context; with any
				// other context the click does nothing.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}
}

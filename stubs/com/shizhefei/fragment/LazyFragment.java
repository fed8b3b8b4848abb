// Stand-in for the shizhefei indicator library's LazyFragment: a small working replacement with the
// members this app calls. The content is created at once in onCreateView (not lazily).
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends Fragment {
	private LayoutInflater inflater;
	private FrameLayout layout;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = inflater.getContext().getApplicationContext();
		layout = new FrameLayout(inflater.getContext());
		onCreateViewLazy(savedInstanceState);
		return layout;
	}

	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		setContentView(inflater.inflate(layoutResID, layout, false));
	}

	public void setContentView(View view) {
		layout.removeAllViews();
		layout.addView(view);
	}

	public View findViewById(int id) {
		return layout.findViewById(id);
	}

	public Context getApplicationContext() {
		return context;
	}

	/**
	 * Each lazy hook here runs on every matching lifecycle call, with no check that the page is
	 * shown, unlike the library, which runs these hooks only for the visible page.
	 */
	@Override
	public void onStart() {
		super.onStart();
		onFragmentStartLazy();
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeLazy();
	}

	@Override
	public void onPause() {
		super.onPause();
		onPauseLazy();
	}

	@Override
	public void onStop() {
		super.onStop();
		onFragmentStopLazy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onDestroyViewLazy();
	}

	protected void onFragmentStartLazy() {
	}

	protected void onResumeLazy() {
	}

	protected void onPauseLazy() {
	}

	protected void onFragmentStopLazy() {
	}

	protected void onDestroyViewLazy() {
	}
}

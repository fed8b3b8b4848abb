/*
 * Full-screen hero popup anchored at the bottom: each created item inflates a fresh copy of the
 * hero dialog layout into the container found by initViews and repoints the grid, spinner and
 * close image fields at that copy. initData then either fills the current grid through a
 * HeroListAdapter or, for an empty list, hides the grid and shows the progress bar. Touching the
 * root view dismisses the popup.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.R;
import com.evnotro.wzry.adapter.HeroListAdapter;

import java.util.List;

/**
 * 英雄弹窗
 *
 */
public class HeroPopup extends BasePopup implements OnClickListener {

	private Context mContext;

	private PopWindowListener listener;
	private LinearLayout mLayout;
	private LayoutInflater inflater;
	private Button cancleBtn;
	private boolean isHasSubTitle = false;
	private GridView gvhero;
	private HeroListAdapter heroListAdapter;
	private ProgressBar loading;
    private ImageView colse;

	public void setPopListener(PopWindowListener listener) {
		this.listener = listener;
	}

	public interface PopWindowListener {
		public void onPopSelected(int position);
	}

	public HeroPopup(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.hero_dialog, null), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mContext = context;
	}

	public void initPopSubTitle(String notiTxt) {
		mLayout.addView(createItem(notiTxt, true));
	}

	/**
	 * Null or empty lists add nothing; otherwise one dialog copy is added per entry, leaving the
	 * fields pointing at the last one.
	 */
	public void initPopItem(List<String> list) {
		if (null != list && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				String title = list.get(i);
				mLayout.addView(createItem(title, i, list.size()));
			}
		}
	}

	/*加入数据*/
	public void initData(List<Hero_Bean> data) {
		// gvhero and loading are assigned only in createItem, so items must be added first; a null
		// list throws here on size().
		Log.e("int", "data:" + data.size());
		// A non-empty list shows the grid and hides the spinner; an empty one is shown as still
		// loading.
		if (data.size() > 0) {
			heroListAdapter = new HeroListAdapter(mContext, data,gvhero);
			gvhero.setAdapter(heroListAdapter);
			gvhero.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			gvhero.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
	}

	private View createItem(String itemTxt, boolean isSubTitle) {
		return createItem(itemTxt, -1, -1, isSubTitle);
	}

	private View createItem(String itemTxt, final int index, int total) {
		return createItem(itemTxt, index, total, false);
	}

	private View createItem(String itemTxt, final int index, int total, boolean isSubTitle) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call creates a new layout instance, so the fields set below always refer to the
		// most recently created item, not to the popup's own root view.
		View view = inflater.inflate(R.layout.hero_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.comm_popwindow_item_layout);
		gvhero = (GridView) view.findViewById(R.id.gvhero);
		loading = (ProgressBar) view.findViewById(R.id.loading);
        colse = (ImageView) view.findViewById(R.id.ivclose);
		return view;
	}

	@Override
	public void initViews() {
		mLayout = (LinearLayout) findViewById(R.id.comm_bottom_popwindow_layout);
		isHasSubTitle = false;
	}

	@Override
	public void initEvents() {
		popRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	public void show(View view) {
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}

/*
 * Bottom-anchored list popup: initViews finds the row container, callers then add an optional
 * subtitle and a list of entries, each inflated as a row, and tapping a row reports its index to
 * the registered listener. Touching the popup's root view dismisses it. isHasSubTitle carries over
 * between calls, so adding a subtitle before the list changes how the first row's divider is
 * shown.
 */
package com.evnotro.wzry.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.wzry.R;

import java.util.List;

public class CustomPopup extends BasePopup implements OnClickListener {

	private Context mContext;

	private PopWindowListener listener;
	private LinearLayout mLayout;
	private LayoutInflater inflater;
	private Button cancleBtn;
	private boolean isHasSubTitle = false;
	public void setPopListener(PopWindowListener listener){
		this.listener = listener;
	}

	public interface PopWindowListener{
		public void onPopSelected(int position);
	}

	public CustomPopup(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.custom_popwindow, null), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mContext = context;
	}

	public void initPopSubTitle(String notiTxt){
		mLayout.addView(createItem(notiTxt,true));
	}

	public void initPopItem(List<String> list){
		if(null != list && list.size() != 0){
			for(int i = 0; i < list.size(); i ++){
				String title = list.get(i);
				mLayout.addView(createItem(title,i,list.size()));
			}
		}
	}

	private View createItem(String itemTxt,boolean isSubTitle){
		return createItem(itemTxt, -1, -1, isSubTitle);
	}

	private View createItem(String itemTxt,final int index, int total){
		return createItem(itemTxt, index, total, false);
	}

	/**
	 * Rows are inflated through mContext, which is only assigned after the base constructor
	 * returns, so items can be built only once construction has finished.
	 */
	private View createItem(String itemTxt,final int index, int total,boolean isSubTitle){
		inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_popwindow_item, null);
		LinearLayout layout=(LinearLayout)view.findViewById(R.id.comm_popwindow_item_layout);
		TextView textView = (TextView)view.findViewById(R.id.comm_popwindow_item_txt);
		View divider=(View)view.findViewById(R.id.divider);
		textView.setText(itemTxt);
		if(isSubTitle){
			isHasSubTitle = true;
		}else{
			// For three rows without a subtitle, rows 0 and 1 keep the divider and row 2 hides it;
			// a single row keeps it because this branch wins, but after a subtitle that row is
			// hidden.
			if(index == 0 && !isHasSubTitle){
				// a first item without subtitle keeps its divider
			}else if(index == total - 1){
				divider.setVisibility(View.INVISIBLE);
			}
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subtitles carry index -1, so tapping them reports nothing; a row tap with no
				// listener set is ignored.
				if(index != -1 && listener != null){
					listener.onPopSelected(index);
				}
			}
		});
		return view;
	}
	@Override
	public void initViews() {
		mLayout = (LinearLayout)findViewById(R.id.comm_bottom_popwindow_layout);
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

	public void show(View view){
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}

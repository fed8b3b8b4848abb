/*
 * Shows one rune plan: it requests the plan by flag and id through Volley, parses the response's
 * "data" object with Gson, and resolves each pipe-separated rune id against cached rune data. From
 * that it fills a header view with name, writer, praise, hero and compose total, a per-position
 * icon array, a list of distinct runes with counts, and attribute totals split into risk and
 * normal text. The header views are filled and attached only inside the response callback, so
 * initView must run before initData. Clicks handle back, share, favourite (after login), a
 * one-time praise, and editing the plan in RuneActivity.
 */
package com.evnotro.wzry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.Entity.Hero_Bean;
import com.evnotro.wzry.adapter.RuneResultListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.AttributeData;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.RuneAttrBean;
import com.evnotro.wzry.common.RuneListData;
import com.evnotro.wzry.common.RunePlanListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.JSONUtils;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;
import com.evnotro.wzry.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// ---符文方案
public class RunePlanActivity extends BaseActivity {
	private RelativeLayout rlloading;
	private ImageView ivback, ivfx, ivhero, ivedit, ivfav, ivpraise;

	/**
	 * Distinct runes of the plan, each with runeCount set to how many positions hold it;
	 * listAdapter shows this list and statistics reads it.
	 */
	private List<RuneListData> resultReciveRuneListData = new ArrayList<RuneListData>();

	/**
	 * Attribute totals built by statistics, one entry per attribute name and unit pair; attributes
	 * whose type contains "risk" go here, all others into attrNormal.
	 */
	List<RuneAttrBean> attrRisk = new ArrayList<RuneAttrBean>();
	List<RuneAttrBean> attrNormal = new ArrayList<RuneAttrBean>();

	private AttributeData attribute;

	HashMap<String, RuneListData> ReciveRuneListData = new HashMap<String, RuneListData>();
	/**
	 * Raw rune id per plan position, kept as split so empty positions stay in place; passed on
	 * unchanged when editing.
	 */
	public String[] planRune;
	/**
	 * Icon of the rune at the same index as planRune, or "" for an empty position; holds up to 30
	 * positions.
	 */
	public String[] planImage = new String[30];

	private String heroImage;

	private Hero_Bean heroBean;
	private String id;
	private PullToRefreshListView lvrune;
	private View topView;

	RunePlanListData plan;

	private RuneResultListAdapter listAdapter;
	private TextView tvrname, tvwriter, tvpraise, tvhero, tvrisk, tvnormal,
			tvcompose;

	private RequestQueue queue;

	private String flag;
	private String title;

	private Handler messageHandler;// 异步消息处理
	private String heroId;
	private ImageLoader mImageLoader;
	private HashMap<String, RuneListData> runeDataMap;
	private List<RuneListData> postionRuneListData;
	private List<RunePlanListData> runeListData;

	private boolean isclicked;
	private String from;

	/**
	 * Sum of the compose value of every resolved rune, counted once per occurrence, shown in
	 * tvcompose.
	 */
	private int total = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = MainApplication.queue;
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		messageHandler = new MessageHandler(Looper.getMainLooper());

		MainApplication.getInstance().configPlatforms(this, getString(R.string.app_name),
				"http://www.gameportal.example/app/taglist/app.php?v=wzry");

		Bundle data = getIntent().getExtras();
		flag = data.getString("flag");
		// Defaults to "" so the contains() check in initView has a string to test when no "from"
		// extra is passed.
		from = data.getString("from", "");
		id = data.getString("id"); // 获得传递过来的id

		setContentView(R.layout.activity_runeplan);
		// initView must come first: the favourite check below and the async response both write
		// into views it looks up.
		initView();
		initData();
		DataConfig.showFavoriteStatus(id + "", "r", queue, uid, ivfav);
		initListener();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		lvrune = (PullToRefreshListView) findViewById(R.id.lvrune);
		// Inflated without a parent; it becomes visible only when initBackData adds it as the list
		// header after the plan arrives.
		topView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.rune_plan_top_list, null);
		tvrname = (TextView) topView.findViewById(R.id.tvrname);
		tvwriter = (TextView) topView.findViewById(R.id.tvwriter);
		tvhero = (TextView) topView.findViewById(R.id.tvhero);
		tvpraise = (TextView) topView.findViewById(R.id.tvpraise);
		tvnormal = (TextView) topView.findViewById(R.id.tvnormal);
		tvrisk = (TextView) topView.findViewById(R.id.tvrisk);
		tvcompose = (TextView) topView.findViewById(R.id.tvcompose);

		ivback = (ImageView) findViewById(R.id.ivback);
		ivfx = (ImageView) findViewById(R.id.ivfx);

		ivhero = (ImageView) topView.findViewById(R.id.ivhero);
		ivedit = (ImageView) topView.findViewById(R.id.ivedit);
		ivfav = (ImageView) topView.findViewById(R.id.ivfav);
		ivpraise = (ImageView) topView.findViewById(R.id.ivpraise);

		rlloading = (RelativeLayout) findViewById(R.id.rlloading);

		// Stored praise state for this plan id; it picks the icon here and makes a later praise
		// tap show a toast instead of sending a request.
		isclicked = DataConfig.showContextClickStatus(context, id, "0");
		if (isclicked) {
			ivpraise.setImageResource(R.drawable.music_an1_pressed);
		} else {
			ivpraise.setImageResource(R.drawable.music_an1_normal);
		}

		ivpraise = (ImageView) topView.findViewById(R.id.ivpraise);

		if (from.contains("share")) {
			Log.e("plan", "我要显示分享啦");
		}

	}

	public void initData() {
		CharsetJsonRequest planreq = new CharsetJsonRequest(
				DataConfig.getRunePlanById("rune", flag, id), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Volley delivers this on the main thread, so views may be set directly.
						// Any exception while parsing or filling the header is only printed, which
						// leaves the loading overlay hidden and the header unattached.
						try {
							if (response != null) {
								rlloading.setVisibility(View.GONE);
								JSONObject obj = response.getJSONObject("data");
								String json = obj.toString();
								Gson gson = new Gson();
								plan = gson.fromJson(json,
										RunePlanListData.class);
								initBackData(plan);
							} else {
								rlloading.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure only shows a toast; the loading overlay stays visible.
						Utility.show(RunePlanActivity.this, "请检查网络是否正常,加载失败!");
					}
				});
		queue.add(planreq);

	}

	public void initBackData(RunePlanListData data) {
		title = data.getName();
		tvrname.setText(data.getName());
		tvwriter.setText(data.getWriter());
		tvpraise.setText(data.getPraise());
		// 解析 方案的符文
		planRune = data.getPlan().split("\\|", -1);
		runeDataMap = DataConfig.getRuneFromCache();
		// 获得英雄信息
		heroId = data.getHeroid();
		// Hero comes from the local cache by the plan's hero id, not from the response.
		heroBean = DataConfig.getHeroFromCacheById(heroId);

		String heroName = heroBean.getName().toString();
		tvhero.setText(heroName);

		heroImage = heroBean.getImg_icon();
		// A missing icon URL falls back to the same default drawable used while loading.
		if (heroImage != null) {
			NetWork.isShowDefaultImage(getApplicationContext(), ivhero,
					mImageLoader, heroImage, R.drawable.pic_hero7);
		} else {
			ivhero.setImageResource(R.drawable.pic_hero7);
		}
		// 获得方案的符文属性

		postionRuneListData = new ArrayList<RuneListData>();
		int j = 0;
		// Example: plan "a|b|a|" splits into four positions a, b, a and "" because the limit of -1
		// keeps the trailing empty one. The list then holds a with count 2 and b with count 1, and
		// planImage is icon a, icon b, icon a, "". j advances for every position, so planImage
		// stays aligned with planRune.
		for (String key : planRune) {
			boolean ishave = false;
			if (!key.isEmpty()) {
				RuneListData res = runeDataMap.get(key);

				// An id with no cached rune adds nothing to total or the list, and its planImage
				// slot is not written.
				if (res != null) {
					// The compose text must be an integer; a NumberFormatException ends the fill,
					// and the response handler catches it.
					total += Integer.parseInt(res.getCompose());
					planImage[j] = res.getIcon();

					// Linear search by rune id: the first occurrence is added with count 1, and
					// each later one increments that entry.
					if (resultReciveRuneListData.size() > 0) {// 判断list中是否有数据
						for (int i = 0; i < resultReciveRuneListData.size(); i++) {// 循环结果list里的所有符文
							RuneListData rec = resultReciveRuneListData.get(i);
							if (rec.getRuneId().equals(res.getRuneId())) {// 判断list中的相同相同符文
								rec.setRuneCount(rec.getRuneCount() + 1);// 重复的符文数量加1
								ishave = true;// 重复的心符文设置为true
								break;

							}
						}
						if (!ishave) {// 如果没有重复的相同符文
							res.setRuneCount(1);// 如果 list中 不包含的才初始化
							resultReciveRuneListData.add(res);// 将新符文添加到list中
						}

					} else {// 如果第一个为空 则直接add
						res.setRuneCount(1);// 如果 list中 不包含的才初始化
						resultReciveRuneListData.add(res);

					}

				}
			} else {
				planImage[j] = "";// 当此符文位置为空时，设置图片为空
			}

			j++;
		}

		JSONUtils jsonUtils = new JSONUtils();
		attribute = jsonUtils.parseAttributeFromJson(DataConfig.AttributeJSONS);
		// The header is added before setAdapter so it sits above the rune rows.
		lvrune.getRefreshableView().addHeaderView(topView);

		listAdapter = new RuneResultListAdapter(this, resultReciveRuneListData,
				lvrune);
		lvrune.setAdapter(listAdapter);
		// statistics needs the completed rune list, and showResult reads the totals it produces,
		// so this order is required.
		statistics();
		showResult();
		tvcompose.setText(total + "");
	}

	/**
	 * 统计结果方法
	 */
	public void statistics() {
		// Each attribute value is multiplied by its rune's count and added to the matching total.
		// Example: value "0.5" on a rune with count 3 gives 1.5; another rune's "2" with count 1
		// and the same name and unit raises it to 3.5. BigDecimal keeps decimal values such as
		// "0.5" exact.
		for (int j = 0; j < resultReciveRuneListData.size(); j++) {
			RuneListData obj = resultReciveRuneListData.get(j);
			List<RuneAttrBean> attrList = obj.getAttr();
			for (int i = 0; i < attrList.size(); i++) {
				RuneAttrBean attr = attrList.get(i);
				if (attr.getType().toString().contains("risk")) {
					int index = this.checkAttr(attr, attrRisk);
					if (index == -1) {
						RuneAttrBean temp = new RuneAttrBean();
						temp.setAttribute(attr.getAttribute());
						// Values are parsed as decimal text; a non-numeric value throws
						// NumberFormatException.
						BigDecimal now = new BigDecimal(attr.getValue());
						BigDecimal num = new BigDecimal(obj.getRuneCount());
						BigDecimal tnow = now.multiply(num);

						temp.setValue(tnow.toString());
						temp.setUnit(attr.getUnit());
						attrRisk.add(temp);
					} else {
						BigDecimal old = new BigDecimal(attrRisk.get(index)
								.getValue().toString());
						BigDecimal now = new BigDecimal(attr.getValue());
						BigDecimal num = new BigDecimal(obj.getRuneCount());
						BigDecimal tnow = now.multiply(num);

						BigDecimal current = old.add(tnow);
						attrRisk.get(index).setValue(current.toString());
					}
				} else {
					int index = this.checkAttr(attr, attrNormal);
					if (index == -1) {
						RuneAttrBean temp = new RuneAttrBean();
						temp.setAttribute(attr.getAttribute());
						BigDecimal now = new BigDecimal(attr.getValue());
						BigDecimal num = new BigDecimal(obj.getRuneCount());
						BigDecimal tnow = now.multiply(num);

						temp.setValue(tnow.toString());
						temp.setUnit(attr.getUnit());
						attrNormal.add(temp);
					} else {
						BigDecimal old = new BigDecimal(attrNormal.get(index)
								.getValue().toString());
						BigDecimal now = new BigDecimal(attr.getValue());
						BigDecimal num = new BigDecimal(obj.getRuneCount());
						BigDecimal tnow = now.multiply(num);

						BigDecimal current = old.add(tnow);
						attrNormal.get(index).setValue(current.toString());
					}
				}

			}
		}
	}

	/**
	 * 统计结果方法的辅助方法 判断数据存在 list的index
	 */
	public int checkAttr(RuneAttrBean attr, List<RuneAttrBean> attrArray) {
		// statistics adds a name and unit pair only when this returns -1, so each pair appears at
		// most once.
		int index = -1;
		for (int i = 0; i < attrArray.size(); i++) {
			// Matching is by equal name and unit. Returns -1 when nothing matches.
			if (attrArray.get(i).getAttribute().equals(attr.getAttribute())
					&& attrArray.get(i).getUnit().equals(attr.getUnit())) {
				index = i;
				break;
			}
		}
		return index;

	}

	/**
	 * 显示统计结果，将结果显示在textvie上
	 */
	public void showResult() {
		// Each total becomes one HTML line with a grey label and a green value plus unit; an empty
		// list gives empty text.
		String riskResult = "";
		String normalResult = "";
		int j;
		for (j = 0; j < attrRisk.size(); j++) {
			riskResult += "<font  color=\"#DDDDDD\">"
					+ DataConfig.getAttr(attrRisk.get(j).getAttribute()
							.toString())
					+ ":</font>"
					+ "<font color=\"#9AFF41\">"
					+ attrRisk.get(j).getValue().toString()
					+ DataConfig.getUnit(attrRisk.get(j).getUnit()).toString()

					+ "</font><br/>";
		}
		tvrisk.setText(Html.fromHtml(riskResult));
		for (j = 0; j < attrNormal.size(); j++) {
			normalResult += "<font  color=\"#DDDDDD\">"
					+ DataConfig.getAttr(attrNormal.get(j).getAttribute()
							.toString())
					+ ":</font>"
					+ "<font color=\"#9AFF41\">"
					+ attrNormal.get(j).getValue().toString()
					+ DataConfig.getUnit(attrNormal.get(j).getUnit()).toString()
					+ "</font><br/>";
		}

		tvnormal.setText(Html.fromHtml(normalResult));
	}

	@Override
	public void initListener() {
		// 返回
		ivback.setOnClickListener(listener);
		// 分享
		ivfx.setOnClickListener(listener);
		// 收藏
		ivfav.setOnClickListener(listener);
		// 点赞
		ivpraise.setOnClickListener(listener);

		ivedit.setOnClickListener(listener);

	}

	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all five buttons and is dispatched by view id.
			switch (v.getId()) {
			case R.id.ivback:
				RunePlanActivity.this.finish();
				break;
			case R.id.ivedit:
				// RuneActivity gets the hero and the two parallel position arrays, so planImage[i]
				// is the icon for runePosition[i].
				Intent intent = new Intent(getApplicationContext(),
						RuneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "plan");
				bundle.putString("heroId", heroId);
				bundle.putString("heroImage", heroImage);
				bundle.putStringArray("planImage", planImage);
				bundle.putStringArray("runePosition", planRune);
				Log.e("xiangchuan",
						JSONUtils.join("|", planImage) + "---------"
								+ JSONUtils.join("|", planRune));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ivfav:
				// Favouriting requires a login; otherwise the tap is ignored here.
				if (checkLogin()) {
					DataConfig.addContextFavorite(id + "", "r", queue, ivfav,
							uid, getApplicationContext(), title);
				}
				break;
			case R.id.ivfx:
				MainApplication.getInstance().shareApp(RunePlanActivity.this);
				break;
			case R.id.ivpraise:
				if (isclicked) {
					Toast.makeText(getApplicationContext(), "您已经点赞过!", Toast.LENGTH_SHORT).show();
				} else {
					DataConfig.addContextPraise(id, "0", queue, ivpraise,
							tvpraise, context);
					// Set as soon as the request is issued, without waiting for its result, so
					// repeated taps in this screen only show the toast.
					isclicked = true;
				}

				break;
			}

		}
	};

}

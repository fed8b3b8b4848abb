package com.evnotro.wzry;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;

/**
 * Shows an article page. Extras: "aid" (int), "url" and "name" (may be null; the title bar shows
 * it until the page gives its own title). A logged-in user adds the page to favourites under
 * favType.
 */
public class ArticleActivity extends BaseActivity {
	protected int layoutId = R.layout.activity_article;
	protected String favType = "n";
	private int aid;
	private ImageView ivback, ivfav, ivfx;
	private TextView tvname;
	private WebView webView;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		queue = MainApplication.queue;
		aid = getIntent().getIntExtra("aid", 0);
		String url = getIntent().getStringExtra("url");
		MainApplication.getInstance().configPlatforms(this, getString(R.string.app_name), url);
		initView();
		initListener();
		tvname.setText(getIntent().getStringExtra("name"));
		DataConfig.showFavoriteStatus("" + aid, favType, queue, uid, ivfav);
		webView.loadUrl(url);
	}

	@Override
	protected void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		ivfav = (ImageView) findViewById(R.id.ivfav);
		ivfx = (ImageView) findViewById(R.id.ivfx);
		tvname = (TextView) findViewById(R.id.tvname);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this page.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvname.setText(title);
			}
		});
	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		ivfav.setOnClickListener(listener);
		ivfx.setOnClickListener(listener);
	}

	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:
				finish();
				break;
			case R.id.ivfav:
				// Not logged in: checkLogin opens the login screen.
				if (checkLogin()) {
					DataConfig.addContextFavorite("" + aid, favType, queue, ivfav, uid, getApplicationContext(), tvname.getText().toString());
				}
				break;
			case R.id.ivfx:
				MainApplication.getInstance().shareApp(ArticleActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a playing video with the page.
		webView.destroy();
		super.onDestroy();
	}
}

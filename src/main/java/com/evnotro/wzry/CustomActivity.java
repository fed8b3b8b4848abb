package com.evnotro.wzry;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;

/**
 * 意见反馈: sends the typed message through the Umeng feedback agent.
 */
public class CustomActivity extends Activity {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		etContent = (EditText) findViewById(R.id.fb_send_content);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ivback) {
					finish();
					return;
				}
				String content = etContent.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入反馈内容!", Toast.LENGTH_SHORT).show();
					return;
				}
				new FeedbackAgent(CustomActivity.this).sendUserReply(content);
				Toast.makeText(getApplicationContext(), "感谢您的反馈!", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		findViewById(R.id.ivback).setOnClickListener(listener);
		findViewById(R.id.fb_send_btn).setOnClickListener(listener);
	}
}

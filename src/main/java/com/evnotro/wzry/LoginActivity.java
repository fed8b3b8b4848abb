/*
 * Logs a user in with account and password. The login tap checks that both fields are non-empty,
 * then posts them as form parameters through Volley. The JSON reply is read for status, uid,
 * username, email, token and avatar. Status "1" stores a session through SessionManager and closes
 * the screen, unless the caller passed classname "ShouyouCardArticle.class". Other buttons go
 * back, toggle the remember-me icon, open the password recovery page in a browser, or start
 * registration.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.util.CharsetStringRequest;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.PreferencesUtils;
import com.evnotro.wzry.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Handler messageHandler;
	private RequestQueue queue;
	private TextView tvlogin, tvregister,tvforget;
	private EditText etname, etpwd;
	private LinearLayout llrember;
	private ImageView ivrember,ivback;
	String ftoken;
	SessionManager session;
	static String token;
    static String openId;
    static String expires;
	/**
	 * Class name of the launching screen, from the "classname" extra; it decides whether a
	 * successful login finishes this activity.
	 */
	String cname="default";
	String name;
	String avatar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		session = new SessionManager(this);
		queue = MainApplication.queue;
		messageHandler = new MessageHandler(getMainLooper());
		setContentView(R.layout.activity_login);
		Bundle datas = this.getIntent().getExtras();
	       // Extras may be absent, in which case cname keeps "default".
	       if(datas!=null){
	            this.cname =datas.getString("classname", "default");
	       }
		initView();
		initListener();
	}
	
  
	/*
	 * 初始化按钮，输入框
	 */
	public void initView(){
		etname = (EditText) findViewById(R.id.etname);
		etpwd = (EditText) findViewById(R.id.etpwd);
		PreferencesUtils.getString(getApplicationContext(),"remberMe");
		llrember = (LinearLayout) findViewById(R.id.llrember);
		tvlogin = (TextView) findViewById(R.id.tvlogin);
		tvregister =(TextView) findViewById(R.id.tvregister);
		tvforget = (TextView) findViewById(R.id.tvforget);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivrember = (ImageView) findViewById(R.id.ivrember);
	}

	@Override
	protected void initListener() {
		ivback.setOnClickListener(listener);
		tvregister.setOnClickListener(listener);
		llrember.setOnClickListener(listener);
		tvlogin.setOnClickListener(listener);
		tvforget.setOnClickListener(listener);
	}

	View.OnClickListener listener=new View.OnClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivback:  
				finish();
				break;
			case R.id.llrember: /*选择是否保存密码*/
				// The tag holds the drawable id currently shown, and an unset tag counts as 0, so
				// the first tap switches to login_an5. Later taps flip between the two icons, and
				// only the switch to login_an5a writes "no" under remberMe.
				Integer k=(Integer) ivrember.getTag();
				if(k==null){k=0;}
				Log.e("login","我点击了"+k);
				if(k.intValue()==R.drawable.login_an5){
					ivrember.setImageResource(R.drawable.login_an5a);
					ivrember.setTag(R.drawable.login_an5a);
					PreferencesUtils.putString(getApplicationContext(),"remberMe","no");
				}else{
					ivrember.setImageResource(R.drawable.login_an5);
					ivrember.setTag(R.drawable.login_an5);
				}
				break;
			case R.id.tvforget:/*通过浏览器打开忘记密码网页*/
				// Hands the recovery page to whichever app handles browsable VIEW intents.
				Uri uri = Uri.parse("http://pass.portal.example/index.php?a=GetPwd&sid=");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(uri);
				startActivity(intent);
				break;
			case R.id.tvlogin:/*登录事件*/
				onLogin();
				break;
			case R.id.tvregister: /*进入注册页面*/
				Intent regintent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(regintent);
				break;
			default:
				break;
			}
		}
	};

	/*登陆功能*/
	public void onLogin() {
		final String account = etname.getText().toString();
		final String password = etpwd.getText().toString();
		
		// isEmpty checks only for zero length, so whitespace-only input is still sent.
		if(!account.isEmpty()&&!password.isEmpty()){
			StringRequest stringRequest=new CharsetStringRequest(Request.Method.POST, "https://pass.portal.example/new_wzry.php?action=login",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("url","结果已返回");
							JSONObject json;
							try {
								json = new JSONObject(response);
								// Every key is read with getString, so a reply missing any key,
								// for example avatar, throws JSONException before status is
								// checked, and no toast appears.
								String status=json.getString("status").toString();
								String uid=json.getString("uid").toString();
								String name=json.getString("username").toString();
								Log.e("name","!!"+name+"--"+account);
								String email=json.getString("email").toString();
								String ftoken=json.getString("token").toString();
								String avatar=json.getString("avatar").toString();
								if(status.equalsIgnoreCase("1")){
//									登陆成功，进行UI界面跳转，信息保存
									session.createLoginSession(account, email,uid,avatar, ftoken);
									showToast("用户登录成功！");
									// The check compares against the literal class name string;
									// when it matches, the login screen stays open after success.
									if(!cname.equals("ShouyouCardArticle.class")){
										finish();
									}

								}else{
									showToast("信息填写有误,登陆失败!");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures are only logged, and the user sees no message.
							Log.e("-------", error.getMessage(), error);
						}
					}
			){
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", account);
					params.put("passwd", password);
					return params;
				}
			};
			queue.add(stringRequest);
		}else{
			Toast.makeText(getApplicationContext(), "账号数据不能为空!", Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(String tip){
		Toast toast = Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of its default bottom position.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
}

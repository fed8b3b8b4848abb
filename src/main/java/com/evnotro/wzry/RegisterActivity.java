/*
 * Registration screen that takes an account name, a password typed twice, a phone number and an
 * SMS code. A text watcher on the phone field turns the send-code button on or off through
 * isPhoneNumber. One shared click listener routes the back, login, register and send-code taps.
 * onRegister checks the fields locally, then queues a Volley POST on the queue held statically by
 * MainApplication. A status of "1" stores the returned uid, avatar and token through
 * SessionManager and opens TabMainActivity; server messages appear as centred toasts.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evnotro.wzry.util.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  注册页面
 *
 */
public class RegisterActivity extends BaseActivity {
	String avatar;
	SessionManager session;
	String name;
	static String token;
	static String expires;
	static String openId;
	String ftoken;
	private ImageView ivback;
	private TextView tvlogin, tvregister;
	private EditText etname;
	private EditText etpwd;
	private EditText et2pwd;
	private Button send_phone_code;
	private EditText input_phone_number;
	private EditText input_phone_code;
	/**
	 * Holds the "classname" extra from the launching Intent, or "default" when there is no bundle.
	 */
	String cname = "default";
	private RequestQueue queue;
	private HttpClient httpClient;
	/**
	 * 消息处理器
	 */
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionManager(this);
		// Requests from both click paths go on this shared queue, so it must be assigned before
		// initListener makes the buttons live.
		queue = MainApplication.queue;
		messageHandler = new MessageHandler(Looper.getMainLooper());

		setContentView(R.layout.activity_register);
		// The extras are null when the launching Intent carried none.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cname = bundle.getString("classname", "default");
		}
		// initView must run first: initListener attaches listeners to the views it looks up, and
		// would throw on null fields otherwise.
		initView();
		initListener();
	}

	public void initView() {



		ivback = (ImageView) findViewById(R.id.ivback);
		etname = (EditText) findViewById(R.id.etname);
		etpwd = (EditText) findViewById(R.id.etpwd);
		et2pwd = (EditText) findViewById(R.id.et2pwd);
		tvlogin = (TextView) findViewById(R.id.tvlogin);
		tvregister = (TextView) findViewById(R.id.tvregister);
		input_phone_number = (EditText) this.findViewById(R.id.input_phone_number);
		input_phone_code = (EditText) this.findViewById(R.id.input_phone_code);
		send_phone_code = (Button) this.findViewById(R.id.send_phone_code);


	}

	protected void initListener() {
		ivback.setOnClickListener(listener);
		tvregister.setOnClickListener(listener);
		tvlogin.setOnClickListener(listener);

		//添加编辑框监听事件
		input_phone_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke re-checks the whole text, so the button is on only while the
				// field holds exactly one valid number. For example, it is off after ten digits
				// and turns on when a valid eleventh digit is typed.
				if(isPhoneNumber(s.toString())){		//验证手机号是否正确
					send_phone_code.setEnabled(true);	//设置“发送验证码”按钮可点击
				}else{
					send_phone_code.setEnabled(false);	//设置“发送验证码”按钮不可点击
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		//编辑框内容改变前时触发

			}

			@Override
			public void afterTextChanged(Editable s) {	//编辑框内容改变后触发

			}
		});


		send_phone_code.setOnClickListener(listener);
	}

	/**
	 * 设置监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ivback:
					RegisterActivity.this.finish();
					break;
				case R.id.tvlogin:
					RegisterActivity.this.finish();
					break;
				case R.id.tvregister:
					onRegister();
					break;
				case R.id.send_phone_code:	//点击发送验证码按钮
					// A code is requested only for a number that passed isPhoneNumber on the last
					// edit.
					if(send_phone_code.isEnabled())
					{
						Log.i("PhoneCodeTest", "发送验证码");
						String phoneNumber=input_phone_number.getText().toString();
						// The number goes into the query string unencoded; after validation it
						// contains only digits.
						StringRequest sr = new CharsetStringRequest(Request.Method.GET,
								"https://pass.site.example/new_wzry.php?action=message&tel=" + phoneNumber,	//使用get请求
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										JSONObject json;
										try {
											json = new JSONObject(response) ;
											String code=json.getString("code").toString();
											String msg=json.getString("msg").toString();
											// Whatever code is returned, the user sees the
											// server's msg.
											if(code.equalsIgnoreCase("1")){
												showToast(msg);	//提示消息
											}else{
												showToast(msg);
											}
										} catch (JSONException e) {
											// A malformed body or a missing "code" or "msg" key
											// only prints a stack trace, so the user sees nothing.
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
						queue.add(sr);
					}
					break;
			}
		}
	};

	/**
	 * 注册
	 */
	public void onRegister() {
		final String account = etname.getText().toString();
		final String pwd = etpwd.getText().toString();
		final String pwd2 = et2pwd.getText().toString();
		final String phoneNumber=input_phone_number.getText().toString();
		final String phoneCode=input_phone_code.getText().toString();
		// The confirmation field is not tested here. An empty pwd2 with a non-empty pwd still
		// fails the equality check below.
		if (account.isEmpty() || pwd.isEmpty() || phoneNumber.isEmpty()||phoneCode.isEmpty()) {
			this.showToast("数据不能为空!！");
		} else {
			// The checks run in order: empty fields, then password match, then phone format. Only
			// the first failing check's toast is shown, and no request is sent.
			if (!pwd.equals(pwd2)) {
				this.showToast("两次输入的密码不一致！");
			} else {
				if(!isPhoneNumber(phoneNumber)) {
					this.showToast("手机号格式不正确！");
				}else{
					StringRequest stringRequest = new CharsetStringRequest(Request.Method.POST,
							"https://pass.site.example/new_wzry.php?action=register",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// 响应中含有登录令牌，只记录长度
									Log.e("url", "结果:" + (response == null ? 0 : response.length()));
									try {
										// getString throws if any of status, uid, username, token,
										// avatar or msg is missing. The server must send all six
										// keys, even on failure, or neither toast appears.
										JSONObject json = new JSONObject(response);
										String status = json.getString("status").toString();
										String uid = json.getString("uid").toString();
										String name = json.getString("username").toString();
										Log.e("name", "!!" + name + "--" + account);
										String email = "";
										String ftoken = json.getString("token").toString();
										String avatar = json.getString("avatar").toString();
										String msg = json.getString("msg").toString();
										if (status.equalsIgnoreCase("1")) {
											// The email argument is always passed as an empty
											// string.
											session.createLoginSession(account,
													email, uid, avatar,
													ftoken);
											RegisterActivity.this.showToast("用户注册成功！");
											Intent tabintent = new Intent(getApplicationContext(), TabMainActivity.class);
											tabintent.putExtra("from", 4);
											startActivity(tabintent);
										} else {
											RegisterActivity.this.showToast(msg);
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("-------", error.getMessage(), error);
						}

					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("username", account);
							params.put("passwd", pwd);
							params.put("tel", phoneNumber);
							params.put("code", phoneCode);
							return params;
						}
					};
					queue.add(stringRequest);
				}

			}
		}
	}

	/**
	 * 邮箱地址验证正则表达式
	 */
	public static boolean isEmail(String strEmail) {
		Boolean isValid = false;
		if (strEmail != null && !"".equals(strEmail)) {
			String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strEmail);
			isValid = m.matches();
		}
		return isValid;
	}

	/**
	 * 手机号码验证正则表达式
	 */
	public static boolean isPhoneNumber(String strPhoneNumber) {
		Boolean isValid = false;
		// Null or empty input returns false without compiling the pattern.
		if (strPhoneNumber != null && !"".equals(strPhoneNumber)) {
			// This needs exactly 11 digits: a leading 1, an allowed two-digit prefix, then eight
			// digits. For example, "13812345678" is 1, "38", then 12345678. "12012345678" fails
			// because "20" is not in the prefix list.
			String strPattern = "^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strPhoneNumber);
			isValid = m.matches();

		}
		return isValid;
	}

	/**
	 * 提示消息
	 */
	public void showToast(String tip) {
		Toast toast = Toast.makeText(this.getApplicationContext(), tip,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}

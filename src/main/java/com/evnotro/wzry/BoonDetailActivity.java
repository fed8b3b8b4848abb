/*
 * Shows one gift package, chosen by the "id" intent extra, and lets a logged-in user claim, view
 * or "tao" codes for it. On start it requests the package details and renders the title, the
 * remaining percentage and an HTML block in the WebView. It then shows exactly one of three
 * buttons, depending on whether the user already holds a code and whether any codes remain. Button
 * clicks pass a login check and then send Volley requests carrying a token from encryptUser. The
 * replies fill the shared myCard and taoCards fields, which the two dialogs display and copy from.
 * Long-pressing an image in the WebView records its URL and offers to download it in the
 * background.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evnotro.wzry.adapter.TaoCardListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.GiftDetailData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.FileUtil;
import com.evnotro.wzry.util.Security;
import com.evnotro.wzry.util.SessionManager;
import com.evnotro.wzry.util.Utility;
import com.evnotro.wzry.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoonDetailActivity extends BaseActivity {

    private ImageView ivback, ivgetcard, ivshowcard, ivtaocard, broken_net_tv;
    private AlertDialog lDialog, tDialog;
    private RequestQueue mQueue;
    private String id, token, userinfo, imgurl;
    private TextView tvname, tvleftnum, tvlimittime, tvplatform, tvwapcontent, tvwapfunc;
    private WebView wvwapfunc;
    private ProgressBar loading;
    /**
     * Holds the latest batch of codes from taoCard. The same list object is handed to the dialog's
     * adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> taoCards = new ArrayList<String>();
    private TaoCardListAdapter adapterCard;
    /**
     * Set from the detail reply when the user already holds a code, or from a status "3" order
     * reply; showGetCardDialog displays and copies it.
     */
    private String myCard;
    /**
     * Set when the tao dialog opens. While it is set and the dialog still shows, taoCard refreshes
     * the existing adapter instead of opening a second dialog.
     */
    private boolean isshow = false;
    public static final String CSS_STYLE = "<style>" + "* {font-size:16px;line-height:22px;} p{color:#fff;} a{color:#29d7fc;}</style>";
    /**
     * Last message produced by SaveImage, success or failure; it is the same text that gets
     * toasted.
     */
    private String saveResult = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boondetail);
        // The gift id is sent in every request this screen makes.
        id = getIntent().getExtras().getString("id");
        mQueue = MainApplication.queue;
        // initView must come first, because initBoonData's reply and initListener both use the
        // views it looks up.
        initView();
        initBoonData();
        initListener();
    }

    @Override
    public void initView() {

        ivback = (ImageView) findViewById(R.id.ivback);
        ivgetcard = (ImageView) findViewById(R.id.ivgetcard);
        ivshowcard = (ImageView) findViewById(R.id.ivshowcard);
        ivtaocard = (ImageView) findViewById(R.id.ivtaocard);
        broken_net_tv = (ImageView) findViewById(R.id.broken_net_tv);
        tvname = (TextView) findViewById(R.id.tvname);
        tvleftnum = (TextView) findViewById(R.id.tvleftnum);
        loading = (ProgressBar) findViewById(R.id.loading);
        wvwapfunc = (WebView) findViewById(R.id.wvwapfunc);
        wvwapfunc.setBackgroundColor(0);
        // A transparent page background lets the layout behind show through the light-coloured
        // HTML text.
        wvwapfunc.setBackgroundColor(getResources().getColor(R.color.transparent));


    }

    private void initBoonData() {
        // Requests the "cardinfo" details for this gift and the inherited uid. Volley delivers the
        // listener on the main thread, so the views can be updated directly.
        CharsetJsonRequest request = new CharsetJsonRequest(DataConfig.getGiftDetailUrl("cardinfo", id, uid), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                try {
                    // Only the "result" object is parsed into GiftDetailData. If any step throws,
                    // the catch only prints it, so the spinner stays up and no button visibility
                    // is changed.
                    JSONObject result = response.getJSONObject("result");
                    String json = result.toString();
                    Gson gson = new Gson();
                    GiftDetailData giftDetailData = gson.fromJson(json, GiftDetailData.class);
                    tvname.setText(giftDetailData.getTitle());
                    // A leftnum of 35, for example, is shown as "35%".
                    tvleftnum.setText(giftDetailData.getLeftnum() + "%");
                    // Fixed headings are interleaved with three server values. wapfunc is inserted
                    // as raw markup inside a div, so it can carry images, which the long-press
                    // handler can then save.
                    String content = "<p style=\"color:#9aff41\">适用于</p>\n" +
                            "<p style=\"color:#DDDDDD\">安卓、IOS</p>\n" +
                            "<p style=\"color:#9aff41\">有效时间</p>\n" +
                            "<p style=\"color:#DDDDDD\">" + giftDetailData.getValidtime() + "</p>\n" +
                            "<p style=\"color:#9aff41\">礼包内容</p>\n" +
                            "<p style=\"color:#DDDDDD\">" + giftDetailData.getWapcontent() + "</p>\n" +
                            "<p style=\"color:#9aff41\">使用方法:（长按二维码可保存）</p>\n" +
                            "<div style=\"color:#fff\">" + giftDetailData.getWapfunc() + "</div>\n";
                    wvwapfunc.getSettings().setDefaultTextEncodingName("UTF -8");
                    Log.e("cc", content);
                    // Loaded as a data string with no base URL, rather than from an address.
                    wvwapfunc.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    wvwapfunc.getSettings().setJavaScriptEnabled(true);
                    // The spinner is hidden only once the content has been handed to the WebView.
                    loading.setVisibility(View.GONE);
                    wvwapfunc.setVisibility(View.VISIBLE);

                    // Picks one button. isgetkanum 1 means the user already holds a code, so the
                    // view button shows and myCard is filled. Otherwise the remaining count
                    // decides between tao and claim. For example, isgetkanum 0 with remnantkanum
                    // "12" shows the claim button.
                    if (giftDetailData.getIsgetkanum() == 1) {
                        ivshowcard.setVisibility(View.VISIBLE);
                        ivgetcard.setVisibility(View.GONE);
                        ivtaocard.setVisibility(View.GONE);
                        myCard = giftDetailData.getMycard();
                    } else {
                        // No codes left ("0") shows the tao button instead of the claim button.
                        if (giftDetailData.getRemnantkanum().equals("0")) {
                            ivtaocard.setVisibility(View.VISIBLE);
                            ivshowcard.setVisibility(View.GONE);
                            ivgetcard.setVisibility(View.GONE);
                        } else {
                            ivtaocard.setVisibility(View.GONE);
                            ivshowcard.setVisibility(View.GONE);
                            ivgetcard.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.show(BoonDetailActivity.this, "请稍后再尝试!");
            }

        });
        mQueue.add(request);
    }

    /**
     * Shared by all three action buttons. Nothing happens unless checkLogin returns true; the view
     * id then picks the action.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(final View v) {
            if (checkLogin()) {
                switch (v.getId()) {
                    case R.id.ivgetcard:
                        getCard(v, "领号成功");
                        break;
                    case R.id.ivshowcard:
                        // Viewing sends no request; it relies on myCard as filled by the detail
                        // reply.
                        showGetCardDialog(v, "查看卡号");
                        break;
                    case R.id.ivtaocard:
                        taoCard(v);
                        break;
                }
            }
        }

    };

    @Override
    public void initListener() {
        ivback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ivgetcard.setOnClickListener(listener);
        ivshowcard.setOnClickListener(listener);
        ivtaocard.setOnClickListener(listener);

        // Only hits on images record a URL and open the save chooser. Returning false lets the
        // WebView still run its own long-press handling.
        wvwapfunc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult htr = ((WebView) v).getHitTestResult();
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {//判断被点击的类型为图片
                    Log.e("test", htr.getExtra());
                    imgurl = htr.getExtra();//获取图片的地址
                    showSaveImageDialog();
                }
                return false;
            }
        });
    }

    // Builds the URL-encoded, encrypted "uid|account" token sent with card requests
    private String encryptUser() {
        // Reads the session on every call and overwrites the inherited uid and userName fields, so
        // each token reflects the account stored at that moment.
        SessionManager sessionManager = new SessionManager(context);
        HashMap<String, String> user = sessionManager.getUserDetails();
        uid = user.get("uid");
        userName = user.get("account");
        // The plain text joins the two values with a bar: uid 42 and account "abc" become "42|abc"
        // before encryption.
        String encryptToken = Security.encrypt(uid + "|" + userName, "YOUR_TOKEN_KEY");
        try {
            // Encoded because the token goes into a request URL. If encoding throws, the unencoded
            // ciphertext is returned.
            encryptToken = URLEncoder.encode(encryptToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptToken;
    }

    /**
     * 领取卡号请求
     */
    private void getCard(final View v, final String str) {
        // A fresh token is built for every request and also kept in the token field.
        token = encryptUser();
        CharsetJsonRequest request = new CharsetJsonRequest(DataConfig.getGiftCardUrl("order", id, token), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("hot", "------" + response);

                try {
                    String status = response.getString("status");
                    // Each status maps to a toast, except "3", which alone carries a result with
                    // the claimed code. Any status not listed passes the switch with no message.
                    switch (status) {
                        case "0":
                            Utility.show(BoonDetailActivity.this, "非正常用户领号!");
                            break;
                        case "1":

                            Utility.show(BoonDetailActivity.this, "您已经领过号了!");

                            break;
                        case "2":

                            Utility.show(BoonDetailActivity.this, "您来晚了，没有号了!");

                            break;
                        case "3":

                            JSONObject result = response.getJSONObject("result");

                            // myCard is stored before the dialog opens, so the dialog finds the
                            // code and skips its spinner.
                            myCard = result.getString("card");

                            showGetCardDialog(v, "领号成功!");

                            break;
                        case "4":

                            Utility.show(BoonDetailActivity.this, "亲,您所在的IP已领取过该卡号!");

                            break;
                        case "5":

                            Utility.show(BoonDetailActivity.this, "亲,您今天已领取过该卡号！");

                            break;
                        case "6":

                            Utility.show(BoonDetailActivity.this, "亲,您所在的IP今天已领取过该卡号！");

                            break;
                        case "7":
                            Utility.show(BoonDetailActivity.this, "当前时段领号已达上限，请下个小时再来领取吧！");

                            break;
                        case "8":
                            Utility.show(BoonDetailActivity.this, "异常报错，请联系管理员！");
                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mQueue.add(request);

    }


    /**
     * 淘卡号请求
     */
    private void taoCard(final View v) {
        token = encryptUser();
        // The "tao" action returns a JSON array of code objects under "result".
        CharsetJsonRequest request = new CharsetJsonRequest(DataConfig.getGiftCardUrl("tao", id, token), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("hot", "------" + response);

                try {
                    // This is a substring test, so any status text containing the character 1 is
                    // taken as success.
                    if (response.getString("status").contains("1")) {
                        JSONArray array = response.getJSONArray("result");
                        // Clearing first keeps only the newest batch. Keeping the list object
                        // itself matters because an open dialog's adapter may already hold it.
                        if (taoCards.size() > 0) {
                            taoCards.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cardJSON = array.getJSONObject(i);
                            cardJSON.getString("id");
                            String card = cardJSON.getString("card");
                            taoCards.add(card);
                        }
                        // Opens a new dialog if none has been opened, or if the last one is no
                        // longer showing. Otherwise the open dialog's list is refreshed in place.
                        // isshow is tested first, so tDialog is never read before showCardDialog
                        // has created it.
                        if (!isshow || !tDialog.isShowing()) {
                            showCardDialog(v);
                        } else {
                            adapterCard.taoCards = taoCards;
                            adapterCard.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "淘号出现异常，请稍后再试!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mQueue.add(request);
    }


    //领取卡号dialog
    public void showGetCardDialog(final View v, String str) {
        // A new dialog is built on each call. show() comes first so the window exists before its
        // content is swapped for the custom layout.
        lDialog = new AlertDialog.Builder(BoonDetailActivity.this).create();
        lDialog.show();
        Window window = lDialog.getWindow();
        window.setContentView(R.layout.getcard_dialog);
        TextView tvTip = (TextView) window.findViewById(R.id.tvtip);
        tvTip.setText(str);
        final TextView tvcard = (TextView) window.findViewById(R.id.tvcard);

        final ProgressBar loading = (ProgressBar) window.findViewById(R.id.loading);
        Log.e("tao", myCard + "--");
        // With a code, it is shown at once; with an empty one, the dialog keeps showing its
        // spinner.
        if (!myCard.isEmpty()) {
            loading.setVisibility(View.GONE);
            tvcard.setVisibility(View.VISIBLE);
            tvcard.setText(myCard);
        } else {
            loading.setVisibility(View.VISIBLE);
            tvcard.setVisibility(View.GONE);
        }

        ImageView colse = (ImageView) window.findViewById(R.id.ivclose);
        colse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lDialog.dismiss();
            }
        });
        RelativeLayout rlcopy = (RelativeLayout) window.findViewById(R.id.rlcopy);
        rlcopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FileUtil fileUtil = new FileUtil();
                // Copies the stored code via FileUtil and then closes the dialog.
                fileUtil.copyText(context, myCard);
                lDialog.dismiss();
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero leaves the screen behind undimmed; touches outside do not close the
        // dialog, so the close button is the way out.
        lp.dimAmount = 0.0f;
        lDialog.onWindowAttributesChanged(lp);
        lDialog.setCanceledOnTouchOutside(false);
    }

    // 淘卡号页面dialog
    public void showCardDialog(final View v) {
        // Set before the dialog exists. Only the close button clears it again, and taoCard reads
        // it to decide between opening and refreshing.
        isshow = true;
        tDialog = new AlertDialog.Builder(BoonDetailActivity.this).create();
        tDialog.show();
        Window window = tDialog.getWindow();
        window.setContentView(R.layout.taocard_dialog);
        ListView lvcard = (ListView) window.findViewById(R.id.lvcard);
        ProgressBar loading = (ProgressBar) window.findViewById(R.id.loading);
        Log.e("tao", taoCards.size() + "--" + taoCards);
        if (taoCards.size() > 0) {
            loading.setVisibility(View.GONE);
            lvcard.setVisibility(View.VISIBLE);
            Log.e("tao2", taoCards + "");
            // The adapter gets the shared taoCards list, and taoCard later reassigns that same
            // list to it before notifying.
            adapterCard = new TaoCardListAdapter(context, taoCards);
            lvcard.setAdapter(adapterCard);
        } else {
            loading.setVisibility(View.VISIBLE);
            lvcard.setVisibility(View.GONE);
            // With no codes, the list stays hidden behind the spinner and a toast asks the user to
            // reopen the app.
            Toast.makeText(this, "加载数据失败,请重新打开APP！", Toast.LENGTH_SHORT).show();
        }
        ImageView colse = (ImageView) window.findViewById(R.id.ivclose);
        colse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tDialog.dismiss();
                isshow = false;
            }
        });
        lvcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileUtil fileUtil = new FileUtil();
                // The tapped position indexes taoCards directly, which matches the adapter's
                // order.
                fileUtil.copyText(context, taoCards.get(position));
                tDialog.dismiss();
            }
        });
        RelativeLayout rlchange = (RelativeLayout) window.findViewById(R.id.rlchange);
        rlchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears and re-requests. While this dialog is showing, the reply refills the list
                // and refreshes this adapter instead of opening another dialog.
                taoCards.clear();
                taoCard(v);
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        tDialog.onWindowAttributesChanged(lp);
        tDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session each time the activity comes to the foreground, refreshing the uid
        // and userName fields.
        encryptUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // On destroy the WebView is only hidden and has its zoom setting changed.
        if (wvwapfunc != null) {
            wvwapfunc.getSettings().setBuiltInZoomControls(true);
            wvwapfunc.setVisibility(View.GONE);
        }
    }

    private void showSaveImageDialog() {
        // A one-item chooser, so position 0 is the only option that triggers a download.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_dialog);
        adapter.add("保存到手机");
        CustomDialog mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Started with no arguments; the task reads the imgurl field while
                                // it runs.
                                new SaveImage().execute();
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Downloads imgurl into Download on external storage. The file is named by the current time in
     * milliseconds plus the URL's text from its last '.', so ".../qr.png" becomes "<millis>.png".
     * It returns the message to toast and also stores it in saveResult.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                //创建文件夹
                String sdcard = Environment.getExternalStorageDirectory().toString();
                // The Download folder is created on first use if it is missing.
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // If the URL has no '.', lastIndexOf returns -1 and substring throws. The catch
                // then turns that into a failure message.
                int idx = imgurl.lastIndexOf(".");
                String ext = imgurl.substring(idx);
                file = new File(sdcard + "/Download/" + new Date().getTime() + ext);
                InputStream inputStream = null;
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Waits at most 20 seconds to connect, and opens the body stream only on an HTTP
                // 200 reply.
                conn.setConnectTimeout(20000);
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                }

                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }

                outStream.close();
                return saveResult = "图片已保存至：" + file.getAbsolutePath();
            } catch (Exception e) {
                // Any exception becomes a failure message with the exception's text appended.
                return saveResult = "保存失败！" + e.getLocalizedMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the download, so the result can be toasted directly.
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows a message list for uid, titled and filtered by the "flag" and "from" extras of the
 * launching intent. onCreate reads those extras before initView, initListener and initData,
 * because initView uses from to decide whether the delete icon shows and initData uses flag as the
 * title. initData queues a Volley request whose response DataConfig.getMessageList parses and
 * hands to listDataBackCall, which posts a MessageHandler task to the main looper to fill or hide
 * the list. The delete icon opens a dialog that empties the adapter's list locally and then sends
 * a delete request.
 */
package com.evnotro.wzry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evnotro.wzry.adapter.MessageListAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.MessageListData;
import com.evnotro.wzry.util.CharsetJsonRequest;
import com.evnotro.wzry.util.GetDataBackcall;
import com.evnotro.wzry.util.MessageHandler;

import java.util.List;

import org.json.JSONObject;

public class FavoriteListActivity extends BaseActivity {

    private String flag;
    /**
     * Source value from the intent; 3 is the only value that shows the delete icon, and it is also
     * passed into the message list URL.
     */
    private int from;
    private PullToRefreshListView lvmessage;
    private MessageListAdapter listAdapter;
    private RelativeLayout rluser, rlact, rlnews, rlxt;
    private ImageView ivback, ivdel;
    private TextView tvname;
    private AlertDialog mDialog;
    /**
     * Set by listDataBackCall and read later by the task it posts, so that task sees the most
     * recently parsed list.
     */
    private List<MessageListData> msgListDatas;
    private Handler messageHandler;
    private RequestQueue mQueue;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        mQueue =  MainApplication.queue;
        // Bound to the main looper so each posted HandlerMission runs on the UI thread whichever
        // thread sends it.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        //接收传过来的标题和来源
        Bundle extras = getIntent().getExtras();
        flag = extras.getString("flag");
        // getInt returns 0 when from is absent, which hides the delete icon.
        from = extras.getInt("from");
        Log.e("strategy", "flag:" + flag +"from:"+from);
        // initView must run first, because initListener and initData both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    @SuppressLint("NewApi") @Override
    public void initView()
    {
        lvmessage = (PullToRefreshListView) findViewById(R.id.lvmessage);
        ivback = (ImageView) findViewById(R.id.ivback);
        ivdel = (ImageView) findViewById(R.id.ivdel);
        tvname = (TextView) findViewById(R.id.tvname);
        rlxt = (RelativeLayout) findViewById(R.id.rlxt);
        // Every value other than 3 hides the icon with GONE, so it takes no layout space.
        if (3 == from)
        {
            ivdel.setVisibility(View.VISIBLE);
        }
        else
        {
            ivdel.setVisibility(View.GONE);
        }
    }

    //加载消息列表
    public void initData()
    {
        tvname.setText(flag);
        // The error listener is empty, so on a failed request the list is left as laid out and no
        // message is shown.
        mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl("message", "show", uid, from, 0), null, new Response.Listener<JSONObject>()
        {
            public void onResponse(JSONObject response)
            {
                // Parsing is delegated to DataConfig, which reports back through listDataBackCall.
                DataConfig.getMessageList(listDataBackCall, response);
            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError error)
            {
            }
        }));

    }

    /**
     * 获取到消息列表
     */
    private final GetDataBackcall listDataBackCall = new GetDataBackcall()
    {

        // These two overloads are empty, so anything delivered through them leaves the screen
        // unchanged.
        @Override
        public void backcall(List<?> option)
        {
        }

        @Override
        public void errorBackcall(Object option)
        {
        }

        @Override
        public void backcall(Object option)
        {
            // The payload is expected to be an Object array whose first element is the message
            // list; any other shape throws ClassCastException here.
            Object[] responseDatas = (Object[]) option;
            msgListDatas = (List<MessageListData>) responseDatas[0];
            Log.e("-----------", "newsListDatas----:" + msgListDatas);
            Message msg = Message.obtain();
            msg.obj = new MessageHandler.HandlerMission()
            {
                @Override
                public void exec()
                {
                    // A null or empty list hides the view instead of attaching an adapter, so
                    // listAdapter stays null in that case.
                    if (msgListDatas != null && msgListDatas.size() != 0)
                    {
                        lvmessage.setVisibility(View.VISIBLE);
                        listAdapter = new MessageListAdapter(FavoriteListActivity.this, msgListDatas, lvmessage);
                        lvmessage.setAdapter(listAdapter);
                    }
                    else
                    {
                        Log.e("-----------", "none-----");
                        lvmessage.setVisibility(View.GONE);
                    }
                }
            };
            messageHandler.sendMessage(msg);
        }

    };

    protected void initListener()
    {
        // One listener serves both icons and dispatches on the view id.
        ivback.setOnClickListener(listener);
        ivdel.setOnClickListener(listener);
    }

    /**
     * 按钮控制
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        @SuppressLint("NewApi") @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ivback:
                    finish();
                    break;
                case R.id.ivdel:
                    showResetDialog(v);
                    break;
            }
        }

    };

    public void showResetDialog(View v)
    {
        // The dialog is shown first and its window content replaced with the custom layout, so
        // tvreset and tvcancel are looked up in that window, not in the activity.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.message_reset_dialog);
        TextView tvreset = (TextView) window.findViewById(R.id.tvreset);
        tvreset.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 列表为空时没有适配器
                if (listAdapter != null)
                {
                    // The local list is cleared before the request is sent, so the screen empties
                    // at once whatever the server answers.
                    listAdapter.listDatas.clear();
                    listAdapter.notifyDataSetChanged();
                }
                delMessage();
                mDialog.dismiss();
            }
        });
        TextView tvcancel = (TextView) window.findViewById(R.id.tvcancel);
        tvcancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });
        //实现透明背景
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount 0 keeps the screen behind the dialog from darkening, and
        // cancel-on-outside-touch lets a tap elsewhere close it like tvcancel.
        lp.dimAmount = 0.0f;
        mDialog.onWindowAttributesChanged(lp);
        mDialog.setCanceledOnTouchOutside(true);

    }

    public void delMessage()
    {
        // Source and page are sent as 0 whatever from holds, and the response is only logged; the
        // list is not reloaded afterwards.
        mQueue.add(new CharsetJsonRequest(DataConfig.getMessageUrl("message", "delmsg", uid, 0, 0), null, new Response.Listener<JSONObject>()
        {
            public void onResponse(JSONObject response)
            {
                Log.e("message", "删除结果是:" + response);
            }
        }, new Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError error)
            {
            }
        }));
    }

}

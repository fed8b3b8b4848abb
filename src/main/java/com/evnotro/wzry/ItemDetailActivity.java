/*
 * Shows one item's detail screen from cached item data. onCreate reads the launching extras, then
 * initData looks the item up in the id-keyed cache map and fills the name, price, icon, two
 * attribute blocks, an effect block and two grids of related items. Each block or grid is hidden
 * together with its header when it has nothing to show. Parent and child entries are resolved
 * through the same cached map. Only the back and share buttons respond to taps.
 */
package com.evnotro.wzry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.evnotro.wzry.adapter.ItemDetailAdapter;
import com.evnotro.wzry.base.BaseActivity;
import com.evnotro.wzry.common.AttributeData;
import com.evnotro.wzry.common.DataConfig;
import com.evnotro.wzry.common.ItemListData;
import com.evnotro.wzry.util.BitmapCache;
import com.evnotro.wzry.util.MessageHandler;
import com.evnotro.wzry.util.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemDetailActivity extends BaseActivity {
   private GridView gvparent,gvchild;
    private TextView tvtitle,tvnormal,tvprice,tvdetail,tveffect,tvpraise;
    private ImageView ivfx, ivback,ivitem;
    private RelativeLayout rvnormal,rveffect,rvdetail,rvparent,rvchild;
    private HashMap<String, ItemListData> itemListDataHashMap;
    private View topView;
    private ItemDetailAdapter pitemAdapter,citemAdapter;
    private String flag,id;
    private ItemListData itemData;
    private RequestQueue queue;
    private ImageLoader mImageLoader;
   private Handler messageHandler;
    private AttributeData attribute;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = MainApplication.queue;
        mImageLoader = new ImageLoader(queue, new BitmapCache());
        // Handler bound to the main thread's looper, so anything it handles runs on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        String appName = getString(R.string.app_name);
        String url = "http://www.portal.example/app/taglist/portalapp.php?v=wzry";
        MainApplication.getInstance().configPlatforms(ItemDetailActivity.this,appName,url);

        // The intent must carry extras; "itemId" is the key used to look this item up in the
        // cached map.
        flag = getIntent().getExtras().getString("flag");
        id = getIntent().getExtras().getString("itemId");
        // The layout is set before initView, because findViewById needs it in place.
        setContentView(R.layout.activity_itemdetail);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        tvtitle = (TextView) this.findViewById(R.id.tvtitle);
        tvpraise = (TextView) this.findViewById(R.id.tvpraise);
        tvnormal = (TextView) this.findViewById(R.id.tvnormal);
        tveffect = (TextView) this.findViewById(R.id.tveffect);
        tvdetail = (TextView) this.findViewById(R.id.tvdetail);
        tvprice = (TextView) this.findViewById(R.id.tvprice);
        ivitem = (ImageView) this.findViewById(R.id.ivitem);
        ivback = (ImageView) this.findViewById(R.id.ivback);
        ivfx = (ImageView) this.findViewById(R.id.ivfx);
        gvparent = (GridView) this.findViewById(R.id.gvparent);
        gvchild = (GridView) this.findViewById(R.id.gvchild);
        rvnormal = (RelativeLayout) this.findViewById(R.id.rvnormal);
        rveffect = (RelativeLayout) this.findViewById(R.id.rveffect);
        rvdetail = (RelativeLayout) this.findViewById(R.id.rvdetail);
        rvparent = (RelativeLayout) this.findViewById(R.id.rvparent);
        rvchild = (RelativeLayout) this.findViewById(R.id.rvchild);
    }


    /**
     * Reads everything from the cached map, so the item and every parent and child it names must
     * already be cached under their ids.
     */
    public void initData() {
        itemListDataHashMap =DataConfig.getItemByIdFromCache();
        // The id must be present in the map; the lines below dereference the result without a
        // check.
        itemData=itemListDataHashMap.get(id);
        if (itemData.getName()!=null){
            tvtitle.setText(itemData.getName());
        }
        if (itemData.getPrice()!=null){
            tvprice.setText(itemData.getPrice());
        }
        if (itemData.getIcon()!=null){
            NetWork.isShowDefaultImage(getApplicationContext(), ivitem, mImageLoader, itemData.getIcon(), R.drawable.pic_bg5b);
        }else {
            ivitem.setImageResource(R.drawable.pic_bg5b);
        }
        // Attributes whose type contains "normal" go to the normal block, other attributes whose
        // type contains "effect" go to the effect block, and the rest are dropped. Each line is a
        // grey label and colon, a non-breaking space, the value plus unit text in green, then a
        // line break. For example, a value of 60 with an empty unit text shows the label, a colon
        // and 60.
        List<ItemListData.AttrBean> attrBeans = itemData.getAttr();
        String effectResult = "";
        String normalResult ="";
        for (int j = 0; j < attrBeans.size(); j++) {
            if (attrBeans.get(j).getType().contains("normal")) {
                normalResult = normalResult + "<font  color=\"#DDDDDD\">" +
                        DataConfig.getAttr(attrBeans.get(j).getAttribute().toString()) +
                        ":"+ "</font>"+"&nbsp;"+"<font color=\"#9AFF41\">"+attrBeans.get(j).getValue().toString()
                        +DataConfig.getUnit(attrBeans.get(j).getUnit()).toString()
                        + "</font>" +"<br/>";
            } else {
                if (attrBeans.get(j).getType().contains("effect")) {
                    effectResult = effectResult + "<font  color=\"#DDDDDD\">" +
                            DataConfig.getAttr(attrBeans.get(j).getAttribute().toString()) +
                            ":"+ "</font>"+"&nbsp;"+"<font color=\"#9AFF41\">"+attrBeans.get(j).getValue().toString()
                            +DataConfig.getUnit(attrBeans.get(j).getUnit()).toString()
                            + "</font>" +"<br/>";
                }
            }
        }

        // An empty string means no attribute matched, so both the header layout and its text are
        // removed.
        if (normalResult.isEmpty()) {
            rvnormal.setVisibility(View.GONE);
            tvnormal.setVisibility(View.GONE);
        } else {
            tvnormal.setText(Html.fromHtml(normalResult));
        }

        if (effectResult.isEmpty()) {
            rveffect.setVisibility(View.GONE);
            tveffect.setVisibility(View.GONE);
        } else {
            tveffect.setText(Html.fromHtml(effectResult));
        }

        // getEffe must not be null; an empty list hides the detail header and text.
        if (itemData.getEffe().isEmpty()){
            rvdetail.setVisibility(View.GONE);
            tvdetail.setVisibility(View.GONE);
        }else {
            List<ItemListData.EffeBean> effeBeans = itemData.getEffe();
            String effeResult = "";
            for (int e = 0; e < effeBeans.size(); e++) {
                // A break goes between entries but not after the last, so three entries get two
                // breaks.
                String s = effeBeans.size() - 1 ==e ? "":"<br/>";
                // Each entry is shown as its mapped type name, a colon and its effect text, and
                // Html.fromHtml turns the breaks into new lines.
                effeResult = effeResult + DataConfig.getEffeType(effeBeans.get(e).getType()) + ":" + effeBeans.get(e).getEffect()+s;
            }
            tvdetail.setText(Html.fromHtml(effeResult));
        }
        // Each parent id is looked up in the same map, so the grid shows full item data; an id
        // that is not in the map adds a null entry to the list.
        List<ItemListData.ParentBean> parentBeans=itemData.getParent();
        if (parentBeans.size()>0) {
            List<ItemListData> parentData =new ArrayList<>();
            for (int p = 0; p < parentBeans.size(); p++) {
                ItemListData pdata=itemListDataHashMap.get(parentBeans.get(p).getId());
                parentData.add(pdata);
            }
            // The adapter also receives its grid view as a constructor argument.
            pitemAdapter=new ItemDetailAdapter(this,parentData,gvparent);
            gvparent.setAdapter(pitemAdapter);
        }else {
            rvparent.setVisibility(View.GONE);
            gvparent.setVisibility(View.GONE);
        }
        // Children are resolved the same way, but through getChildId.
        List<ItemListData.ChildBean> childBeans=itemData.getChild();
        if (childBeans.size()>0) {
            List<ItemListData> childData =new ArrayList<>();
            for (int p = 0; p < childBeans.size(); p++) {
                ItemListData cdata=itemListDataHashMap.get(childBeans.get(p).getChildId());
                childData.add(cdata);
            }
            citemAdapter=new ItemDetailAdapter(this,childData,gvchild);
            gvchild.setAdapter(citemAdapter);
        }else {
            rvchild.setVisibility(View.GONE);
            gvchild.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        ivback.setOnClickListener(listener);
        ivfx.setOnClickListener(listener);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivback:
                    finish();
                    break;
                case R.id.ivfx:
                    MainApplication.getInstance().shareApp(ItemDetailActivity.this);
                    break;
            }

        }

    };
}

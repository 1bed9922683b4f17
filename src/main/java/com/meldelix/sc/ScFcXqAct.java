/*
 * Shows the detail page for one housing listing picked from a JSON list passed in the launching
 * Intent. onCreate sets up a Volley queue and image loader, binds the views, parses the "infos"
 * extra into maps keyed by fckeys and picks the entry at "pos". getDate then fills the text
 * fields, highlights amenities and loads the top image and a list of every image. MyAdapter reads
 * the shared mImgList and imLoader, so getGridViewData must fill the list before the adapter is
 * attached. Tapping the call row asks for confirmation and then dials the shown number, the back
 * icon finishes, and onDestroy stops the queue.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScFcXqAct extends Activity implements View.OnClickListener {
    TextView txt_tel, txt_name, txt_kt, txt_bad, txt_dsj, txt_kd, txt_nq,
            txt_mq, txt_jj, txt_rsq, txt_xyj, txt_bx, txt_face, txt_zx, txt_zz,
            txt_lc, txt_mianji, txt_ts, txt_addr, txt_zf, txt_cost, txt_time,
            txt_content;
    ImageView img_back;
    /**
     * Keys pulled from each object under "datas"; getDate reads the selected row only through
     * these keys.
     */
    String[] fckeys = { "pay_type", "contacts", "contacts_tel", "layout",
            "use", "kitchens", "toilets", "area", "addr", "your_floor",
            "all_floor", "faces", "fitment", "thumb", "price", "send_title",
            "rooms", "halls", "age", "create_time", "id", "type" };
    NetworkImageView netimg_top;
    ImageLoader imLoader;
    LinearLayout layout_call;
    ActUtil actUtil;
    List<HashMap<String, String>> infolist;
    /**
     * Semicolon-separated image paths of the selected entry; both the top image and the image list
     * are built from it.
     */
    String thumb;
    /**
     * Index of the selected entry in infolist, parsed from the "pos" extra.
     */
    int pos;
    RequestQueue reQueue;
    ListView list_img;
    MyAdapter myadapter;
    /**
     * Full image URLs from getGridViewData; MyAdapter reads it for its count and rows, so it must
     * be set before the adapter is attached.
     */
    ArrayList<String> mImgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_sc_fcxq);
        actUtil = ActUtil.getActUtil();
        reQueue = Volley.newRequestQueue(ScFcXqAct.this);
        // One loader over the shared queue serves the top image and every list row.
        imLoader = new ImageLoader(reQueue, new BitmapCache());
        // Views are bound before getDate runs, because getDate writes straight into them.
        findview();

        Bundle bundle = getIntent().getExtras();
        String infos = bundle.getString("infos");
        // The position arrives as a string; a non-numeric value makes parseInt throw a
        // NumberFormatException.
        pos = Integer.parseInt(bundle.getString("pos"));
        infolist = JsonUtils.getJsonArrayList(infos, "datas", fckeys);
        // thumb is read before getDate, which uses it for the top image and the image list.
        thumb = infolist.get(pos).get("thumb");
        getDate();
    }

    private void findview() {
        img_back = (ImageView) findViewById(R.id.img_sc_fcxq_back);
        img_back.setOnClickListener(this);
        netimg_top = (NetworkImageView) findViewById(R.id.img_sc_fcxq_netimg);
        layout_call = (LinearLayout) findViewById(R.id.layout_sc_fcxq_call);
        layout_call.setOnClickListener(this);
        txt_content = (TextView) findViewById(R.id.txt_sc_fcxq_content);
        txt_time = (TextView) findViewById(R.id.txt_sc_fcxq_time);
        txt_cost = (TextView) findViewById(R.id.txt_sc_fcxq_cost);
        txt_zf = (TextView) findViewById(R.id.txt_sc_fcxq_zf);
        txt_addr = (TextView) findViewById(R.id.txt_sc_fcxq_addr);
        txt_ts = (TextView) findViewById(R.id.txt_sc_fcxq_ts);
        txt_mianji = (TextView) findViewById(R.id.txt_sc_fcxq_mj);
        txt_lc = (TextView) findViewById(R.id.txt_sc_fcxq_lc);
        txt_zz = (TextView) findViewById(R.id.txt_sc_fcxq_zz);
        txt_zx = (TextView) findViewById(R.id.txt_sc_fcxq_zx);
        txt_face = (TextView) findViewById(R.id.txt_sc_fcxq_face);
        txt_bx = (TextView) findViewById(R.id.txt_sc_fcxq_bx);
        txt_xyj = (TextView) findViewById(R.id.txt_sc_fcxq_xyj);
        txt_rsq = (TextView) findViewById(R.id.txt_sc_fcxq_rsq);
        txt_jj = (TextView) findViewById(R.id.txt_sc_fcxq_jj);
        txt_mq = (TextView) findViewById(R.id.txt_sc_fcxq_mq);
        txt_nq = (TextView) findViewById(R.id.txt_sc_fcxq_nq);
        txt_dsj = (TextView) findViewById(R.id.txt_sc_fcxq_dsj);
        txt_kd = (TextView) findViewById(R.id.txt_sc_fcxq_kd);
        txt_bad = (TextView) findViewById(R.id.txt_sc_fcxq_bad);
        txt_kt = (TextView) findViewById(R.id.txt_sc_fcxq_kt);
        txt_name = (TextView) findViewById(R.id.txt_sc_fcxq_name);
        txt_tel = (TextView) findViewById(R.id.txt_sc_fcxq_tel);
        list_img = (ListView) findViewById(R.id.sc_fcxq_listview);
    }

    private void getDate() {
        netimg_top.setDefaultImageResId(R.drawable.pub_noimg);
        netimg_top.setErrorImageResId(R.drawable.pub_noimg);
        // An empty thumb or the literal text "null" skips loading, so the default placeholder
        // image stays.
        if (!thumb.isEmpty() && !thumb.equals("null")) {
            String[] imgurl = infolist.get(pos).get("thumb").split(";");
            // Only the first segment is shown here, e.g. "/a.jpg;/b.jpg" loads the host followed
            // by "/a.jpg".
            netimg_top.setImageUrl("http://file.example" + imgurl[0], imLoader);
        }
        txt_content.setText(infolist.get(pos).get("send_title"));
        txt_time.setText(DateFormatAndString_class.dealDateTime(infolist.get(pos).get("create_time")));
        txt_cost.setText(infolist.get(pos).get("price"));
        String zf = infolist.get(pos).get("pay_type");
        // Same empty or "null" check as thumb; either case shows the placeholder text instead of
        // the raw value.
        if (!zf.isEmpty() && !zf.equals("null")) {
            txt_zf.setText(zf);
        } else {
            txt_zf.setText("暂无");
        }
        txt_addr.setText(infolist.get(pos).get("addr"));
        // Builds the room summary from four counts, e.g. rooms 2, halls 1, kitchens 1, toilets 1
        // gives "2室1厅1厨1卫".
        txt_ts.setText(infolist.get(pos).get("rooms") + "室"
                + infolist.get(pos).get("halls") + "厅"
                + infolist.get(pos).get("kitchens") + "厨"
                + infolist.get(pos).get("toilets") + "卫");
        txt_mianji.setText(infolist.get(pos).get("area") + "㎡");
        // Floor shown as own over total, e.g. your_floor 3 and all_floor 18 give "3/18层".
        txt_lc.setText(infolist.get(pos).get("your_floor") + "/"
                + infolist.get(pos).get("all_floor") + "层");
        txt_zz.setText(infolist.get(pos).get("type"));
        txt_zx.setText(infolist.get(pos).get("fitment"));
        txt_face.setText("面向" + infolist.get(pos).get("faces"));
        // layout is a comma-separated list of amenity names; tokens must match exactly, so a space
        // after a comma stops a match.
        String[] strtj = infolist.get(pos).get("layout").split(",");
        // Every amenity starts unmarked; those listed in the layout get highlighted
        txt_bad.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_kd.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_dsj.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_kt.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_bx.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_xyj.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_rsq.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_jj.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_mq.setBackgroundResource(R.drawable.sc_fc_bg1);
        txt_nq.setBackgroundResource(R.drawable.sc_fc_bg1);
        // Each token is checked against all ten labels; unknown tokens are ignored and duplicates
        // just set the same background again.
        for (int i = 0; i < strtj.length; i++) {
            if (strtj[i].equals("床")) {
                txt_bad.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("宽带")) {
                txt_kd.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("电视")) {
                txt_dsj.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("空调")) {
                txt_kt.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("冰箱")) {
                txt_bx.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("洗衣机")) {
                txt_xyj.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("热水器")) {
                txt_rsq.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("家具")) {
                txt_jj.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("煤气")) {
                txt_mq.setBackgroundResource(R.drawable.sc_fc_bg);
            }
            if (strtj[i].equals("暖气")) {
                txt_nq.setBackgroundResource(R.drawable.sc_fc_bg);
            }
        }
        txt_name.setText(infolist.get(pos).get("contacts"));
        txt_tel.setText(infolist.get(pos).get("contacts_tel"));
        // The list is attached only when there are URLs; the height is set after setAdapter
        // because the helper reads the adapter.
        mImgList = getGridViewData();
        if (mImgList != null && mImgList.size() != 0) {
            myadapter = new MyAdapter(ScFcXqAct.this);
            list_img.setAdapter(myadapter);
            setListViewHeightBasedOnChildren(list_img);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued image requests stop once the page is gone.
        reQueue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.layout_sc_fcxq, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_sc_fcxq_back:
            finish();
            break;
        case R.id.layout_sc_fcxq_call:
            // The number is taken from the text view, which holds contacts_tel as set in getDate.
            final String strtel = txt_tel.getText().toString();
            final AlertDialog.Builder Dialog = new AlertDialog.Builder(ScFcXqAct.this);
            Dialog.setTitle("温馨提示")
                    .setMessage("你确定要拨打该电话吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, which needs the CALL_PHONE permission.
                                    intent.setData(Uri.parse("tel:" + strtel));
                                    startActivity(intent);
                                }
                            });
            Dialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog still closes on this button, since AlertDialog buttons
                            // dismiss it by default.
                            Dialog.setCancelable(true);
                        }
                    });
            Dialog.create().show();
            break;
        default:
            break;
        }
    }

    private ArrayList<String> getGridViewData() {
        // An empty thumb returns null, which getDate checks before creating the adapter.
        if (!thumb.isEmpty()) {
            String[] imglist = thumb.split(";");
            ArrayList<String> imginfo = new ArrayList<String>();
            ArrayList<String> strImg = new ArrayList<String>();
            int y = imglist.length;
            for (int i = 0; i < y; i++) {
                // Drops the first character of each path before prepending the host; an empty
                // segment (a doubled separator) has no image and is skipped.
                if (imglist[i].isEmpty()) {
                    continue;
                }
                // e.g. "/a.jpg;/b.jpg" becomes the host followed by "a.jpg", then the host
                // followed by "b.jpg".
                String ip = imglist[i].substring(1);
                strImg.add("http://file.example" + ip);
            }
            // The URLs are copied into the list that is returned, keeping their order.
            imginfo.addAll(strImg);
            return imginfo;
        } else {
            return null;
        }

    }

    // 根据子项高度设置ListView的总高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Adds up each row's natural height, then the dividers between rows, e.g. three rows of
        // 200px with a 2px divider give 600 + 2 × 2 = 604.
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is built fresh with no recycled view, so its measured height reflects its
            // own content.
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED, so each row reports the height it wants with no limit
            // from the parent.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted as rows minus one because they sit only between rows; callers pass
        // a non-empty adapter.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符的高度
        listView.setLayoutParams(params);

    }

    /**
     * Rows come straight from the outer mImgList and are loaded through the activity's shared
     * imLoader.
     */
    class MyAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count follows mImgList, which is non-empty whenever this adapter is attached.
            return mImgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made first, then replaced by the one stored in the tag when Android
            // hands back a recycled row.
            ViewHolder holder = new ViewHolder();
            // 当没有视图焕存的时候查找inflate，当有的时候直接指向焕存视图
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.layout_sc_spxq_xqitem,
                        null);
                holder.img = (NetworkImageView) convertView
                        .findViewById(R.id.networkimage1);
                // The holder is stored on the row so a recycled row skips findViewById.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Placeholders are set on every bind so a recycled row shows them while the new URL
            // loads or if it fails.
            holder.img.setDefaultImageResId(R.drawable.pub_noimg);
            holder.img.setErrorImageResId(R.drawable.pub_noimg);
            // URLs are trimmed so stray spaces around a segment in thumb do not end up in the
            // request.
            String img = mImgList.get(position).trim();
            holder.img.setImageUrl(img, imLoader);

            return convertView;
        }

    }

    /**
     * Holds the row's image view, kept as the row's tag between binds.
     */
    class ViewHolder {
        NetworkImageView img;
    }
}

/*
 * Shows a pull-to-refresh list of house listings that are loaded page by page as JSON through a
 * Volley queue and opened one at a time in ScFcXqAct. NetWork sends a GET whose reply or error
 * comes back to the handle Handler as a Message. Its what is the caller's tag (1 first page, 2
 * next page) or 0 for a failure. The handler parses each reply into fcinfos, the list of string
 * maps that MyAdapter reads directly, and stores the reply's flag in hasNew. A footer pull takes
 * the last row's create_time as the cursor for the next page and sends it only while hasNew is 1;
 * a header pull just closes its spinner.
 */
package com.meldelix.sc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.meldelix.main.R;
import com.meldelix.network.BitmapCache;
import com.meldelix.progress.CustomProgressDialog;
import com.meldelix.refresh.PullToRefreshView;
import com.meldelix.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.meldelix.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.DateFormatAndString_class;
import com.meldelix.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Wired in findview as the click listener of both header images and as the header and footer
 * listener of the refresh view.
 */
public class ScFcAct extends Activity implements View.OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener {

    ImageView img_bj;
    ImageView img_back;
    ListView listview;
    /**
     * Rows currently shown, one map per listing keyed by fckeys; null until a first page with flag
     * 1 arrives, replaced by each first page and appended to by later pages.
     */
    List<HashMap<String,String>> fcinfos;
    MyAdapter myadapter ;
    /**
     * Loads row thumbnails through reQueue with a BitmapCache; built at the end of onCreate.
     */
    ImageLoader imLoader;
    PullToRefreshView mpRefreshView;
    RequestQueue reQueue;
    Contants contants;
    /**
     * Text of the last message the handler received, whether a reply or an error.
     */
    String infos;
    private CustomProgressDialog progressDialog;
    /**
     * Keys read from each element of the reply's datas array; the append branch of the handler
     * copies the same 22 keys by hand, so a key added here must be added there too.
     */
    String [] fckeys  = { "pay_type", "contacts", "contacts_tel",
                          "layout", "use", "kitchens",
                          "toilets", "area", "addr", "your_floor",
                          "all_floor", "faces", "fitment",
                          "thumb", "price", "send_title",
                          "rooms", "halls","age",  "create_time", "id",
                          "type" };
    ActUtil actUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_sc_fc);
        actUtil = ActUtil.getActUtil();
        // The queue must exist before NetWork, which adds to it, and before imLoader, which loads
        // through it.
        reQueue = Volley.newRequestQueue(ScFcAct.this);
        progressDialog = new CustomProgressDialog(this);
        findview();
        // The dialog stays up until the handler gets a reply: it is stopped on failure, on a first
        // page with flag 1, and on any reply whose flag is not 1.
        progressDialog.startProgressDialog();
        String url = "http://app.service.example/hgy_app_service/house/select_hlist.do";
        // First page: cursor create_time 0 with isnew 1; footer pages instead send the last row's
        // create_time with isnew 0.
        url += "?create_time=" + "0" + "&tag=1"
                + "&isnew=" + "1";
        NetWork(1, url);
        // Although made after the request is queued, imLoader is ready before any row is drawn:
        // Volley delivers the reply on the main thread, which must first finish onCreate, and rows
        // appear only once the handler sets the adapter.
        imLoader = new ImageLoader(reQueue, new BitmapCache());
    }

    private void findview() {
        img_bj = (ImageView) findViewById(R.id.img_sc_fc_bj);
        img_back = (ImageView) findViewById(R.id.img_sc_fc_back);
        img_bj.setOnClickListener(this);
        img_back.setOnClickListener(this);

        listview = (ListView)findViewById(R.id.sc_fc_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fcinfos.get(position).toString();
                // Hands on the tapped row alone, as a one-row reply, so a row of any page opens its own house.
                String row = "{\"datas\":[" + new JSONObject(fcinfos.get(position)) + "]}";
                // pos is 0 because row is the only element of its datas array.
                actUtil.MoveToNewAct(ScFcAct.this, ScFcXqAct.class,new String[]{"infos","pos"},new String[]{row,"0"});
            }
        });
        mpRefreshView = (PullToRefreshView)findViewById(R.id.sc_fc_pull_refresh_view);
        // This activity serves both ends of the list; see onHeaderRefresh and onFooterRefresh.
        mpRefreshView.setOnHeaderRefreshListener(this);
        mpRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.layout_sc_fc, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_sc_fc_back:
                // Back button: besides finishing, closes the dialog in case the first page is
                // still loading and stops the request queue, as onDestroy also does.
                ScFcAct.this.finish();
                progressDialog.stopProgressDialog();
                reQueue.stop();
                break;
        }
    }

    // what: 0 = request failed, 1 = first page, 2 = next page appended
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // obj is either the JSONObject reply or the VolleyError, so on success info is the
            // reply's JSON text.
            String info = String.valueOf(msg.obj);
            infos = info;

            String flag = JsonUtils.getJSONString(info,"flag");
            // A failure ends both spinners and leaves fcinfos and hasNew as they were, so rows
            // already loaded stay shown.
            if(msg.what ==0){
                Toast.makeText(ScFcAct.this,"网络不给力！",50).show();
                progressDialog.stopProgressDialog();
                mpRefreshView.onFooterRefreshComplete();
                return;
            }
            // Every reply overwrites hasNew, and hasNew alone decides whether a footer pull
            // sends another request.
            hasNew= Integer.parseInt(JsonUtils.getJSONString(info,"flag"));
            // A first page replaces fcinfos and gets a fresh adapter; MyAdapter reads the field
            // itself, so it always sees the current list.
            if(msg.what ==1&&flag.equals("1")){
                fcinfos = JsonUtils.getJsonArrayList(info,"datas",fckeys);

                myadapter = new MyAdapter(ScFcAct.this);
                listview.setAdapter(myadapter);
                progressDialog.stopProgressDialog();
            }
            // A next page is appended to fcinfos. This branch relies on fcinfos and myadapter
            // already existing, which holds because onFooterRefresh sends tag 2 only when fcinfos
            // has rows, and rows come only from the first-page branch.
            if(msg.what ==2&&flag.equals("1")){
                List<HashMap<String,String>> maplists = JsonUtils.getJsonArrayList(info,"datas",fckeys);

                for(int i=0;i<maplists.size();i++){
                    HashMap<String,String> maplist = new HashMap<String, String>();
                    maplist.put("pay_type",maplists.get(i).get("pay_type"));
                    maplist.put("contacts",maplists.get(i).get("contacts"));
                    maplist.put("contacts_tel",maplists.get(i).get("contacts_tel"));

                    maplist.put("layout",maplists.get(i).get("layout"));
                    maplist.put("use",maplists.get(i).get("use"));
                    maplist.put("kitchens",maplists.get(i).get("kitchens"));

                    maplist.put("toilets",maplists.get(i).get("toilets"));
                    maplist.put("area",maplists.get(i).get("area"));
                    maplist.put("addr",maplists.get(i).get("addr"));

                    maplist.put("your_floor",maplists.get(i).get("your_floor"));
                    maplist.put("all_floor",maplists.get(i).get("all_floor"));
                    maplist.put("faces",maplists.get(i).get("faces"));

                    maplist.put("fitment",maplists.get(i).get("fitment"));
                    maplist.put("thumb",maplists.get(i).get("thumb"));
                    maplist.put("price",maplists.get(i).get("price"));

                    maplist.put("send_title",maplists.get(i).get("send_title"));
                    maplist.put("rooms",maplists.get(i).get("rooms"));
                    maplist.put("halls",maplists.get(i).get("halls"));

                    maplist.put("age",maplists.get(i).get("age"));
                    maplist.put("create_time",maplists.get(i).get("create_time"));
                    maplist.put("id",maplists.get(i).get("id"));
                    maplist.put("type",maplists.get(i).get("type"));

                    fcinfos.add(maplist);
                }
                // Redraws the list with the appended rows and closes the footer that started this
                // request.
                myadapter.notifyDataSetChanged();
                mpRefreshView.onFooterRefreshComplete();
            }
            // A reply without flag 1 (no rows) closes the dialog and the footer all the same.
            if(!flag.equals("1")){
                progressDialog.stopProgressDialog();
                mpRefreshView.onFooterRefreshComplete();
            }
        }
    };
    /**
     * On success tag becomes the Message what and so picks the handler branch; an error always
     * arrives as what 0, whatever the tag.
     */
    private void NetWork(final int tag,String url){
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        Message message=handle.obtainMessage(tag, response);
                        handle.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        Message message=handle.obtainMessage(0, error);
                        handle.sendMessage(message);
                    }
                }
        );
        reQueue.add(getRequest);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The delayed runnable runs on the main thread, the same thread as handleMessage, so
        // fcinfos is never read while the handler is changing it.
        mpRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no rows shown (first load failed or empty) there is no cursor: the footer
                // just closes. The oldest shown row's create_time is the cursor for the next page.
                if(fcinfos==null||fcinfos.isEmpty()){
                    mpRefreshView.onFooterRefreshComplete();
                    return;
                }
                // Example: with a last row whose create_time is T, the request sends create_time T
                // with isnew 0, and its rows are appended after that row.
                String create_time=fcinfos.get(fcinfos.size()-1).get("create_time");

                // No request is made unless the last response had flag 1; then the footer closes.
                if(hasNew==1){
                    String url = "http://app.service.example/hgy_app_service/house/select_hlist.do";
                    url +="?create_time="+create_time +"&tag=1"
                            +"&isnew="+"0";
                    NetWork(2, url);
                    Log.i("房产-------url", url);
                }else
                    mpRefreshView.onFooterRefreshComplete();
            }
        },1000);

    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads nothing: after one second the header simply closes and the list
        // stays as it is.
        mpRefreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mpRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }


    /**
     * Binds rows straight from the activity's fcinfos field, so a replaced or appended list shows
     * after the adapter is set or notified.
     */
    class MyAdapter extends BaseAdapter{

        Context mcontext;
        LayoutInflater inflater;
        public MyAdapter(Context context) {
            mcontext = context;
            inflater = LayoutInflater.from(mcontext);
        }

        @Override
        public int getCount() {
            // fcinfos is assigned before this adapter is created, so it is non-null here.
            return fcinfos.size();
        }

        @Override
        public Object getItem(int position) {
            return fcinfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_sc_fc_item,null);
                holder.img = (NetworkImageView)convertView.findViewById(R.id.img_sc_fc);
                holder.txt_content = (TextView)convertView.findViewById(R.id.txt_sc_fc_content);
                holder.txt_name = (TextView)convertView.findViewById(R.id.txt_sc_fc_lianxiren_name);
                holder.txt_cz_catergy = (TextView)convertView.findViewById(R.id.txt_sc_fc_cz_catergy);
                holder.txt_mianji = (TextView)convertView.findViewById(R.id.txt_sc_fc_cz_mianji);
                holder.txt_catergy = (TextView)convertView.findViewById(R.id.txt_sc_fc_catergy);
                holder.txt_catergy1 = (TextView)convertView.findViewById(R.id.txt_sc_fc_catergy1);
                holder.txt_catergy2 = (TextView)convertView.findViewById(R.id.txt_sc_fc_catergy2);
                holder.txt_cost = (TextView)convertView.findViewById(R.id.txt_sc_fc_cz_cost);
                holder.txt_addr = (TextView)convertView.findViewById(R.id.txt_sc_fc_addr);
                holder.txt_time = (TextView)convertView.findViewById(R.id.txt_sc_fc_cz_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Both placeholders are set on every bind, so the no-image drawable shows while
            // loading, after a failed load and when the url is null.
            holder.img.setErrorImageResId(R.drawable.pub_noimg);
            holder.img.setDefaultImageResId(R.drawable.pub_noimg);
            String img=fcinfos.get(position).get("thumb");
            // thumb holds paths separated by ';' and only the first one is shown, prefixed with
            // the file host; for example a;b loads the file host followed by a.
            if(!img.isEmpty()){
                String[] imgUrls=img.split(";");
                holder.img.setImageUrl("http://file.service.example" + imgUrls[0], imLoader);
            }else
                holder.img.setImageUrl(null, imLoader);// a recycled row drops the previous row's image
            holder.txt_content.setText(fcinfos.get(position).get("send_title"));
            holder.txt_name.setText(fcinfos.get(position).get("contacts"));
            holder.txt_mianji.setText(fcinfos.get(position).get("area") + "㎡");
            holder.txt_cost.setText(fcinfos.get(position).get("price"));
            holder.txt_addr.setText(fcinfos.get(position).get("addr"));
            holder.txt_time.setText(DateFormatAndString_class.dealDateTime(fcinfos.get(position).get("create_time")));

            // Exactly one of the three label views is made visible for each row, so a recycled row
            // never keeps another row's label: the two fixed use values each have their own view
            // and any other value goes to the third.
            String categry = fcinfos.get(position).get("use");
            if(categry.equals("住宅")){
                holder.txt_catergy.setText(categry);
                holder.txt_catergy.setVisibility(View.VISIBLE);
                holder.txt_catergy1.setVisibility(View.GONE);
                holder.txt_catergy2.setVisibility(View.GONE);
            }else if(categry.equals("商铺")){
                holder.txt_catergy1.setText(categry);
                holder.txt_catergy.setVisibility(View.GONE);
                holder.txt_catergy1.setVisibility(View.VISIBLE);
                holder.txt_catergy2.setVisibility(View.GONE);
            }else{
                holder.txt_catergy2.setText(categry);
                holder.txt_catergy.setVisibility(View.GONE);
                holder.txt_catergy1.setVisibility(View.GONE);
                holder.txt_catergy2.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * One per inflated row view, stored as its tag so getView can reach the child views without
     * looking them up again.
     */
    class ViewHolder{
        TextView txt_time;
        TextView txt_cost;
        TextView txt_content;
        TextView txt_catergy;
        TextView txt_catergy1;
        TextView txt_catergy2;
        NetworkImageView img;
        TextView txt_name;
        TextView txt_cz_catergy;
        TextView txt_mianji;
        TextView txt_addr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue that onCreate created for this activity.
        reQueue.stop();
    }

    /**
     * Flag of the latest reply as a number. It starts at 0, and the footer also needs rows in
     * fcinfos, so no next page is requested before a first page with flag 1 has arrived.
     */
    int hasNew = 0;
}

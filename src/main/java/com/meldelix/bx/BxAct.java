/*
 * Shows the repair-request form and sends its data to the repair service. onCreate loads the
 * stored uid, password and phone, then asks for the hotline number. If the "isFirst" flag in
 * "logininfo" is false, it also lays a login mask over the form. Every server call goes through
 * NetWork, which passes the Volley result to the handle Handler. The message's what is the request
 * tag, 1 to 4, or 0 for any failure. Tag 3 (submit) leads to tag 4 (pending list), which saves the
 * list and moves to BxWaitingAct. Login returns through request code 4, which reloads the stored
 * user data and removes the mask.
 */
package com.meldelix.bx;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.SqlDB.SaveOrGetDaiBanInfo;
import com.meldelix.base.BaseAct;
import com.meldelix.jf.MyDialog;
import com.meldelix.login.LoginAct;
import com.meldelix.main.R;
import com.meldelix.utils.ActUtil;
import com.meldelix.utils.Contants;
import com.meldelix.utils.JsonUtils;
import com.meldelix.utils.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 报修界面
 *
 */
public class BxAct extends BaseAct implements View.OnClickListener {
    private FrameLayout layout_addr;
    private ImageView img_back, img_insert;
    private RelativeLayout layout_tel, layout_sq;
    private EditText edt_addr, edt_name, edt_tel, edt_sb, edt_des;
    private FrameLayout layout_sb;
    TextView txt_dl;
    Button btn_tj, btn_tel;

    /**
     * Created once in onCreate; every NetWork call adds its request to this queue.
     */
    RequestQueue ReQeue;
    MyDialog myDialog;
    MySbDialog mySbDialog;

    /**
     * Read from MyPreferences in onCreate and read again after a login in onActivityResult; every
     * request URL is built from these values.
     */
    String TEL, UID, PWD;

    ActUtil actuil;
    Contants contans;

    MyPreferences myPreferences;
    JsonUtils jsonUtils;
    SaveOrGetDaiBanInfo saveOrGetDaiBanInfo;

    /**
     * Hotline number from the tag 1 reply; it stays null until a reply with flag "1" arrives, and
     * both call dialogs use it.
     */
    String bxtel;
    /**
     * Parsed at submit time from the stored equipment id, which has the form "type-id".
     */
    int sort_type, sort_id;

    /**
     * Set only when the mask is added; hideTheAssert removes this same instance.
     */
    Fragment assertFragment;
    private View rootView;
    /**
     * Never changed here, so a missing "isFirst" key counts as not logged in.
     */
    boolean isLoggedIn = false;
    /**
     * Set true when the mask view is built and false when it is removed; onActivityResult checks
     * it before removing.
     */
    private boolean showAssert = false;
    boolean isClickSblb = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 遮罩是内部类，不能由系统恢复；不恢复它，下面按登录标记重新加上
        if (savedInstanceState != null) savedInstanceState.remove("android:fragments");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order must not change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bx);
        AddAct(this);
        ReQeue = Volley.newRequestQueue(this);

        actuil = ActUtil.getActUtil();
        saveOrGetDaiBanInfo = new SaveOrGetDaiBanInfo();

        myPreferences = MyPreferences.getPreferences();
        // The preferences are initialised with this context before any getter runs.
        myPreferences.init(this);
        UID = myPreferences.getUid();
        PWD = myPreferences.getPwd();
        TEL = myPreferences.getTel();

        // Runs after TEL is read because findView writes TEL into the phone field.
        findView();


        SharedPreferences loginInfo = getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        // The "isFirst" key in "logininfo" serves as the logged-in flag; when it is false the form
        // is covered by the mask.
        boolean loggedIn = loginInfo.getBoolean("isFirst", isLoggedIn);
        if (!loggedIn) {
            rootView = (View) findViewById(R.id.bx_root);
            // Created on the main thread, so the posted Runnable can touch views directly.
            final Handler mHandler = new Handler();
            // 等根布局完成测量后再添加遮罩
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // 报修界面已关闭就不再加遮罩
                    if (isFinishing()) {
                        return;
                    }
                    // A width of 0 means the root layout has not been measured yet. The mask sizes
                    // itself from rootView, so the Runnable posts itself again every 100 ms until
                    // the width is positive. For example, if the layout is still unmeasured at 500
                    // ms, the next checks run at about 600 ms, 700 ms and so on.
                    if (rootView.getWidth() > 0) {
                        assertFragment = new MyJobDetailsAssertFragment();
                        // 界面已在后台（状态已存）也照样加上，重建时本来就重新加
                        getFragmentManager().beginTransaction().add(R.id.bx_root, assertFragment).commitAllowingStateLoss();
                    } else {
                        mHandler.postDelayed(this, 100);
                    }

                }
            }, 500);
        }

        //获得报修电话
        String url = "http://app.repairs.example/hgy_app_service/repair/get_repair_phone.do" + "?uid=" + UID + "&password=" + Uri.encode(PWD);
        // Tag 1: the handler fills bxtel and the hotline button. Only the password is URI-encoded;
        // the uid is appended as it is.
        NetWork(1, url);
    }


    /**
     * 找到id值
     */
    private void findView() {
        layout_tel = (RelativeLayout) findViewById(R.id.layout_bx_tel);
        layout_sq = (RelativeLayout) findViewById(R.id.layout_bx_sq);
        layout_sb = (FrameLayout) findViewById(R.id.layout_bx_sbdl);
        layout_addr = (FrameLayout) findViewById(R.id.layout_bx_addrs);
        edt_addr = (EditText) findViewById(R.id.edt_bx_addr);
        edt_des = (EditText) findViewById(R.id.edt_bx_des);
        edt_name = (EditText) findViewById(R.id.edt_bx_name);
        edt_sb = (EditText) findViewById(R.id.edt_bx_sbdl);
        edt_tel = (EditText) findViewById(R.id.edt_bx_tel);
        // The phone field shows the stored number and is locked; the submit branches read it back
        // as tel.
        edt_tel.setText(TEL);
        edt_tel.setEnabled(false);

        txt_dl = (TextView) findViewById(R.id.txt_bx_dl);
        btn_tj = (Button) findViewById(R.id.btn_bx_tj);
        btn_tel = (Button) findViewById(R.id.btn_bx_tel);
        // Placeholder text until the tag 1 reply replaces it.
        btn_tel.setText("服务热线：努力加载中....");

        img_back = (ImageView) findViewById(R.id.img_bx_back);

        // Every clickable view goes to onClick, which tells them apart by view id.
        layout_tel.setOnClickListener(this);
        layout_sq.setOnClickListener(this);
        layout_sb.setOnClickListener(this);
        layout_addr.setOnClickListener(this);
        edt_addr.setOnClickListener(this);
        edt_sb.setOnClickListener(this);
        img_back.setOnClickListener(this);
        txt_dl.setOnClickListener(this);
        btn_tj.setOnClickListener(this);
        btn_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rebuilt on every click: a single map with the two category labels under "gg" and "sr".
        // Only the equipment dialog uses it.
        final List<HashMap<String, String>> sbeiList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("gg", "公共设备报修");
        map.put("sr", "私人设备报修");
        sbeiList.add(map);
        // All form fields are read before the switch, so both submit branches share the same
        // values.
        String address = edt_addr.getText().toString();
        String tel = edt_tel.getText().toString();
        String name = edt_name.getText().toString();
        String des = edt_des.getText().toString();

        switch (v.getId()) {

            case R.id.img_bx_back:
                finish();
                break;

            case R.id.txt_bx_dl:
                Intent intent2 = new Intent(BxAct.this, LoginAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("Tag", "4");
                intent2.putExtras(bundle);
                // Request code 4 is the code onActivityResult checks before refreshing the login
                // data.
                startActivityForResult(intent2, 4);
                break;

            case R.id.layout_bx_tel:
                // Asks for confirmation before ACTION_CALL dials bxtel.
                final AlertDialog.Builder Dialog = new AlertDialog.Builder(BxAct.this);
                Dialog.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_CALL);
                                intent1.setData(Uri.parse("tel:" + bxtel));
                                startActivity(intent1);
                            }
                        });
                Dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog.setCancelable(true);
                    }
                });
                // Set on the builder before create(), so back and outside taps cannot dismiss the
                // confirmation.
                Dialog.setCancelable(false);
                Dialog.create().show();
                break;
            // The hotline button shows the same confirmation and dial flow as the phone row.
            case R.id.btn_bx_tel:
                final AlertDialog.Builder Dialog1 = new AlertDialog.Builder(BxAct.this);
                Dialog1.setTitle("温馨提示").setMessage("你确定要拨打该电话吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_CALL);
                                intent1.setData(Uri.parse("tel:" + bxtel));
                                startActivity(intent1);
                            }
                        });
                Dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog1.setCancelable(true);
                    }
                });
                Dialog1.setCancelable(false);
                Dialog1.create().show();
                break;
            case R.id.edt_bx_sbdl:
            case R.id.layout_bx_sbdl:
                // The dialog gets edt_sb and layout_sb to work with. The row is disabled so
                // repeated taps do not open a second dialog.
                mySbDialog = new MySbDialog(BxAct.this, R.style.MySbDialog, sbeiList, edt_sb, layout_sb);
                mySbDialog.show();
                mySbDialog.setCancelable(false);
                layout_sb.setEnabled(false);
                break;
            case R.id.edt_bx_addr:
            case R.id.layout_bx_addrs:
                // Disabled until the district reply arrives. The handler enables it again after a
                // failure (tag 0) or a flag other than "1". On success it is handed to MyDialog.
                layout_addr.setEnabled(false);
                String url = "http://app.repairs.example/hgy_app_service/area/select_qu_list.do";
                NetWork(2, url);

                break;
            case R.id.layout_bx_sq:
                String eblb1 = edt_sb.getText().toString().trim();
                // All five values must be non-empty; only the equipment text is trimmed before
                // this check.
                if (address.equals("") || eblb1.equals("") || tel.equals("") || name.equals("") || des.equals("")) {
                    Toast.makeText(BxAct.this, "请完善信息后在提交！", 50).show();
                } else {
                    // Relies on getSbId holding "type-id" and on the equipment text containing a
                    // dash. For example, "2-15" gives sort_type 2 and sort_id 15, and the part
                    // after the first dash of the text becomes sort_name.
                    String[] sort_ids = myPreferences.getSbId().split("-");
                    sort_type = Integer.parseInt(sort_ids[0]);
                    this.sort_id = Integer.parseInt(sort_ids[1]);
                    String sort_name = eblb1.split("-")[1];
                    // This local string hides the field, so in this branch the URL's sort_id is
                    // the whole stored value, such as "2-15". The parsed number went to
                    // this.sort_id above.
                    String sort_id = myPreferences.getSbId();

                    //进行编码
                    try {
                        // Free-text values are URL-encoded as UTF-8 before they go into the query;
                        // tel is appended unencoded.
                        address = URLEncoder.encode(address, "UTF-8");
                        name = URLEncoder.encode(name, "UTF-8");
                        des = URLEncoder.encode(des, "UTF-8");
                        sort_name = URLEncoder.encode(sort_name, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    String url1 = "http://app.repairs.example/hgy_app_service/repair/insert_req1.do" + "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&sort_id=" + sort_id + "&sort_type=" + sort_type + "&sort_name=" + sort_name + "&address=" + address + "&name=" + name + "&phone=" + tel + "&desc=" + des;
                    // Tag 3: the handler reports the result and, on success, starts the tag 4
                    // fetch.
                    NetWork(3, url1);
                }
                break;

            case R.id.btn_bx_tj:
                String eblb = edt_sb.getText().toString().trim();
                if (address.equals("") || eblb.equals("") || tel.equals("") || name.equals("") || des.equals("")) {
                    Toast.makeText(BxAct.this, "请完善信息后在提交！", 50).show();
                } else {
                    String[] sort_ids = myPreferences.getSbId().split("-");
                    sort_type = Integer.parseInt(sort_ids[0]);
                    // No local sort_id exists in this branch, so this is the field. The URL
                    // therefore carries only the id part; for "2-15" that is 15.
                    sort_id = Integer.parseInt(sort_ids[1]);
                    String sort_name = eblb.split("-")[1];

                    //进行编码
                    try {
                        address = URLEncoder.encode(address, "UTF-8");
                        name = URLEncoder.encode(name, "UTF-8");
                        des = URLEncoder.encode(des, "UTF-8");
                        sort_name = URLEncoder.encode(sort_name, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    String url1 = "http://app.repairs.example/hgy_app_service/repair/insert_req1.do" + "?uid=" + UID + "&password=" + Uri.encode(PWD) + "&sort_id=" + sort_id + "&sort_type=" + sort_type + "&sort_name=" + sort_name + "&address=" + address + "&name=" + name + "&phone=" + tel + "&desc=" + des;
                    NetWork(3, url1);
                }
                break;
        }
    }


    /**
     * Runs on the main thread for every NetWork reply. msg.obj is the JSONObject or the
     * VolleyError, turned into a string, and flag is read from it for every tag.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            final String info = String.valueOf(msg.obj);
            String flag = JsonUtils.getJSONString(info, "flag");

            // Failures arrive with what 0 whatever request caused them. So this branch only
            // re-enables the address row, which is the only view that waits on a reply.
            if (msg.what == 0) {
                Toast.makeText(BxAct.this, "网络不给力！", 50).show();
                layout_addr.setEnabled(true);
            }

            //获得报修电话
            if (msg.what == 1) {
                // Only flag "1" sets bxtel; the other listed flags show a message and leave the
                // placeholder text.
                if (flag.equals("1")) {
                    bxtel = JsonUtils.getJSONString(info, "datas");
                    btn_tel.setText("服务热线：" + bxtel);
                } else if (flag.equals("-1")) {
                    Toast.makeText(BxAct.this, "该用户不存在！", 50).show();
                } else if (flag.equals("-2")) {
                    Toast.makeText(BxAct.this, "密码错误！", 50).show();
                } else if (flag.equals("-103")) {
                    Toast.makeText(BxAct.this, "手机号码格式不对！", 50).show();
                }

            }
            //弹出选区的dialog
            if (msg.what == 2) {
                if (flag.equals("1")) {
                    String datas = JsonUtils.getJSONString(info, "datas");
                    // The "datas" JSON array is flattened by removing brackets and quotes and
                    // splitting on commas. For example, ["A","B"] becomes {"A","B"}, so a name
                    // that contains a comma would be split in two.
                    String[] quinfos = datas.replace("[", "").replace("]", "").replace("\"", "").split(",");
                    myDialog = new MyDialog(BxAct.this, R.style.MyDialog, quinfos, edt_addr, layout_addr, null, 2, true, true);
                    myDialog.show();
                    myDialog.setCancelable(false);
                } else {
                    layout_addr.setEnabled(true);
                }
            }

            //报修申请是否成功
            if (msg.what == 3) {
                if (flag.equals("1")) {
                    Toast.makeText(BxAct.this, "报修申请成功！", 50).show();
                    // After a successful submit, the pending-work list is fetched with only the
                    // uid (tag 4).
                    String url2 = "http://app.repairs.example/hgy_app_service/dowork/select_do_work_all.do" + "?uid=" + UID + "&isnew=1&close_time=0";
                    NetWork(4, url2);
                } else {
                    if (flag.equals("-3")) {
                        Toast.makeText(BxAct.this, "参数为空或格式不对!", 50).show();
                    } else if (flag.equals("-5")) {
                        Toast.makeText(BxAct.this, "异常错误!", 50).show();
                    } else if (flag.equals("-6")) {
                        Toast.makeText(BxAct.this, "用户不存在,没有操作权限!", 50).show();
                    }
                }
            }

            if (msg.what == 4) {
                if (flag.equals("1")) {
                    // The whole reply is saved before moving on, so the pending list is stored
                    // before BxWaitingAct opens.
                    saveOrGetDaiBanInfo.SaveDaiBanInfo(BxAct.this, info);
                    actuil.MoveToNewAct(BxAct.this, BxWaitingAct.class);
                }
            }
        }
    };


    /**
     * 网络请求
     *
     * @param url 发送请求url
     */
    private void NetWork(final int tag, String url) {
        // Sends a GET with no body. Success posts the reply under the caller's tag; any error
        // posts under tag 0, so the handler sees every result on one path.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        Message msg = handle.obtainMessage(tag, response);
                        handle.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error + "");
                Message msg = handle.obtainMessage(0, error);
                handle.sendMessage(msg);
            }
        });
        ReQeue.add(getRequest);
    }

    /**
     * 移除遮罩界面
     */
    private void hideTheAssert() {
        // Uses commit(); it is reached only from onActivityResult, which runs before the activity
        // resumes.
        getFragmentManager().beginTransaction().remove(assertFragment).commit();
        showAssert = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录界面不带回结果码和数据（登录后它另开报修界面），按它存下的登录标记和用户信息刷新
        if (requestCode == 4 && getSharedPreferences("logininfo", Context.MODE_PRIVATE).getBoolean("isFirst", isLoggedIn)) {
            // User data is reloaded so later requests and the phone field use the account that
            // just logged in.
            UID = myPreferences.getUid();
            TEL = myPreferences.getTel();
            PWD = myPreferences.getPwd();
            edt_tel.setText(TEL);
            // The mask is removed only if its view was created; otherwise assertFragment may not
            // be set.
            if (showAssert) {
                hideTheAssert();
            }
        }
    }

    /**
     * 覆盖在报修界面上的遮罩，点击后进入登录界面
     *
     */
    public class MyJobDetailsAssertFragment extends Fragment {
        public void MyJobDetailsAssertFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated without a parent, so explicit layout params size the mask to the measured
            // root. This is why onCreate waits for a positive width.
            View view = inflater.inflate(R.layout.sys_layout_blmb, null);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
            view.setLayoutParams(params);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(BxAct.this, LoginAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Tag", "4");
                    intent2.putExtras(bundle);
                    // 结果交给报修界面，不交给遮罩
                    BxAct.this.startActivityForResult(intent2, 4);
                }
            });

            // Set when the view is built, so onActivityResult knows the mask is on screen and must
            // be removed.
            showAssert = true;
            return view;
        }

    }
}

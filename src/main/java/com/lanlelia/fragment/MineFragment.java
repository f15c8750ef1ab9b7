package com.lanlelia.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.activity.AboutusActivity;
import com.lanlelia.activity.FinanceActivity;
import com.lanlelia.activity.MessageActivity;
import com.lanlelia.activity.MyInfoActivity;
import com.lanlelia.activity.ProblemActivity;
import com.lanlelia.activity.SetActivity;
import com.lanlelia.activity.SuggestionActivity;
import com.lanlelia.activity.VerifyActivity;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能：我的
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    //[start]电话权限申请码
    public interface RequestPermissionType {
        /**
         * Identifies the CALL_PHONE request when the permission result is delivered.
         */
        int REQUEST_CODE_ASK_CALL_PHONE = 100;
    }
    //[end]

    private View v;
    private View inflate;
    private ImageView iv_mine;
    private TextView tv_name;
    private TextView tv_set;
    private TextView tv_yes, tv_no, tv_title;

    private Dialog simpleDialog;
    private TextView tv_sh;
    private RelativeLayout rl_myinfo, rl_money, rl_jy, rl_yx, rl_phone, rl_aboutus,
            rl_wt, rl_xx;
    private LinearLayout ll_sh;
    private View view;
    private TextView tv_money;
    private TextView tv_yx, tv_phone;
    /**
     * 0 means the email dialog, 1 means the phone dialog.
     */
    private int thisDialog = 0;
    private boolean is_read = true;
    // Set once CALL_PHONE has been asked for. Before that the system reports no rationale either.
    private boolean callAsked = false;

    /**
     * These values are shown in the contact rows and are the ones copied or dialed from the
     * dialog.
     */
    private static String email = "service@mail.example";
    private static String phone = "12345678900";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views must be bound before registListener attaches click listeners to them.
        initView();
        registListener();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on this tab from another screen: reload as when the tab is shown.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads unread state, balance and avatar each time the page becomes visible, so changes
        // made in other screens show up on return. Before the view exists onResume does it.
        if (isVisibleToUser && getView() != null){
            getMessage();
            getBalance();
            Glide.with(this).load(DataSource.getInstance().getUser().avatar)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(iv_mine);
        }
    }

    private void registListener() {
        rl_money.setOnClickListener(this);
        rl_jy.setOnClickListener(this);
        rl_yx.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_wt.setOnClickListener(this);
        rl_myinfo.setOnClickListener(this);
        ll_sh.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        rl_xx.setOnClickListener(this);
    }

    private void initView() {
        view = v.findViewById(R.id.view);
        iv_mine = (ImageView) v.findViewById(R.id.iv_mine);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_sh = (TextView) v.findViewById(R.id.tv_sh);
        tv_money = (TextView) v.findViewById(R.id.tv_money);
        tv_yx = (TextView) v.findViewById(R.id.tv_yx);
        tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        tv_set = (TextView) v.findViewById(R.id.tv_set);
        rl_myinfo = (RelativeLayout) v.findViewById(R.id.rl_myinfo);
        rl_money = (RelativeLayout) v.findViewById(R.id.rl_money);
        rl_jy = (RelativeLayout) v.findViewById(R.id.rl_jy);
        rl_yx = (RelativeLayout) v.findViewById(R.id.rl_yx);
        rl_phone = (RelativeLayout) v.findViewById(R.id.rl_phone);
        rl_aboutus = (RelativeLayout) v.findViewById(R.id.rl_aboutus);
        rl_wt = (RelativeLayout) v.findViewById(R.id.rl_wt);
        rl_xx = (RelativeLayout) v.findViewById(R.id.rl_xx);
        ll_sh = (LinearLayout) v.findViewById(R.id.ll_sh);

        Glide.with(this).load(DataSource.getInstance().getUser().avatar)
                .bitmapTransform(new CropCircleTransformation(getActivity()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_mine);
        tv_name.setText(DataSource.getInstance().getUser().name);
        tv_yx.setText(email);
        tv_phone.setText(phone);
        // Fills tv_sh, which the click gates for info, balance and verification depend on.
        setAudit();
    }

    private void setAudit(){
        // audit must be non-null, or equals throws. Any value other than the two known labels is
        // shown as "审核未通过".
        if (DataSource.getInstance().getUser().audit.equals("未审核")){
            tv_sh.setText("未审核");
        }else if (DataSource.getInstance().getUser().audit.equals("已审核")){
            tv_sh.setText("已审核");
        }else {
            tv_sh.setText("审核未通过");
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.rl_myinfo:
                // This gate reads the displayed audit label rather than the user object, so
                // setAudit must have run first. An empty label does nothing, and any other
                // unapproved label sends the user to verification.
                if (tv_sh.getText().toString().trim().equals("已审核")){
                    intent.setClass(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                }else if (tv_sh.getText().toString().trim().equals("")){
                }else {
                    Toast.makeText(getActivity(),"请先提交审核信息",Toast.LENGTH_SHORT).show();
                    intent.setClass(getActivity(), VerifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_sh:
                if (tv_sh.getText().toString().trim().equals("已审核")){
                    Toast.makeText(getActivity(),"您已通过审核",Toast.LENGTH_SHORT).show();
                }else if (tv_sh.getText().toString().trim().equals("")){
                }else {
                    intent.setClass(getActivity(), VerifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_money:
                if (tv_sh.getText().toString().trim().equals("已审核")){
                    intent.setClass(getActivity(), FinanceActivity.class);
                    startActivity(intent);
                }else if (tv_sh.getText().toString().trim().equals("")){
                }else {
                    Toast.makeText(getActivity(),"请先提交审核信息",Toast.LENGTH_SHORT).show();
                    intent.setClass(getActivity(), VerifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_jy:
                intent.setClass(getActivity(), SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_aboutus:
                intent.setClass(getActivity(), AboutusActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_wt:
                intent.setClass(getActivity(), ProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_set:
                intent.setClass(getActivity(), SetActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_xx:
                intent.setClass(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_yx:
                // thisDialog must be set before simpleDialog(), because both the dialog title and
                // the later "yes" action read it.
                thisDialog = 0;
                simpleDialog();
                break;
            case R.id.rl_phone:
            {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, RequestPermissionType.REQUEST_CODE_ASK_CALL_PHONE);
                        // Reached only when the permission is not held. When it was asked for
                        // before and the system reports no rationale is to be shown (the user chose
                        // not to be asked again), the app's details page in Settings is opened so
                        // the user can grant the permission there.
                        if (callAsked && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                            Toast.makeText(getActivity(), "请开通电话权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                            settingsIntent.setData(uri);
                            startActivity(settingsIntent);
                        }
                        callAsked = true;
                        // Ends the click without opening the dialog. Calling is only offered on a
                        // tap made while CALL_PHONE is already granted.
                        return;
                    }
                    thisDialog = 1;
                    simpleDialog();
                } else {
                    thisDialog = 1;
                    simpleDialog();
                }

            }
                break;
            case R.id.tv_yes:
                // thisDialog was set by the row that opened the dialog. It decides whether "yes"
                // copies the email (0) or dials the phone (1).
                switch (thisDialog){
                    case 0:
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        //创建ClipData对象
                        //第一个参数只是一个标记，随便传入
                        //第二个参数是要复制到剪贴板的文本
                        ClipData clipData = ClipData.newPlainText("Label", email);
                        //传入clipdata对象.
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // ACTION_CALL dials without further confirmation and needs CALL_PHONE, so
                        // the grant is checked again at tap time. If it was revoked after the
                        // dialog opened, this returns before cancel() and the dialog stays open.
                        Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        getActivity().startActivity(myIntentDial);
                        break;
                }
                simpleDialog.cancel();
                break;
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
        }
    }

    /**
     * Builds a new dialog on every call and rebinds tv_yes and tv_no to its buttons. Both buttons
     * use this fragment as listener, so their clicks arrive in onClick under R.id.tv_yes and
     * R.id.tv_no.
     */
    private void simpleDialog(){
        // 创建Dialog并设置样式主题
        simpleDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflate = inflater.inflate(R.layout.dialog_simple, null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        switch (thisDialog){
            case 0:
                tv_title.setText("复制邮箱地址？");
                break;
            case 1:
                tv_title.setText("拨打：" + phone);
                break;
        }
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        // Bottom gravity makes lp.y an offset up from the bottom edge, so the sheet sits 20 units
        // above it and spans the full width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20; // 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    //余额
    private void getBalance(){
        RequestParams params = new RequestParams(API.Host + API.getBalanceFunction);
        params.addBodyParameter("token",DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The balance is printed with Double's default formatting, so 12.5 shows as
                    // "￥12.5" and 10 as "￥10.0". A response that is not a JSON object, or has no
                    // numeric "balance", shows the "数据异常" toast instead.
                    tv_money.setText("￥" + jsonObject.getDouble("balance"));
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used in place of the network
                // result.
                return false;
            }
        });
    }


    private void getRanking(){
        RequestParams params = new RequestParams(API.Host + API.getRankingFunction);
        params.addBodyParameter("token",DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    String  id = DataSource.getInstance().getUser().id;
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    private void getMessage(){
        // Reset before each request. A single message with is_read false turns the flag off, and
        // the red dot `view` is then shown. An empty array leaves the dot hidden.
        is_read = true;
        RequestParams params = new RequestParams(API.Host + API.getMessage);
        params.addBodyParameter("token",DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getBoolean throws JSONException when the key is missing. The dot is then
                        // left as it was and the "数据异常" toast is shown.
                        if (!jsonObject.getBoolean("is_read")){
                            is_read = false;
                        }
                    }
                    if (is_read){
                        view.setVisibility(View.GONE);
                    }else {
                        view.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used in place of the network
                // result.
                return false;
            }
        });
    }
}

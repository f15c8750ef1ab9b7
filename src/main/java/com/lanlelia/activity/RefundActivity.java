/*
 * Shows a refund request for the order passed in the intent, with its reason text and attached
 * images loaded from the server, and lets the user agree or call a support number. Both buttons
 * open the same bottom confirmation dialog, and thisDialog records which button was pressed. The
 * dialog's yes button then either calls agreeRefund, which posts the token and order id and closes
 * the screen on a JSON reply, or places a phone call guarded by the CALL_PHONE runtime permission.
 * Tapping an attached image opens a viewer with the whole image list and the tapped index.
 */
package com.lanlelia.activity;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Order;
import com.lanlelia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private MyListView lv;
    private Button btn_ty, btn_bty;
    private TextView tv_ly;
    private PicAdapter adapter;
    /**
     * Holds the image URLs. The same list backs PicAdapter and is also sent whole to the image
     * viewer.
     */
    private ArrayList<String> list = new ArrayList<>();
    private Order order;
    private TextView tv_title, tv_yes, tv_no;
    private View inflate;
    /**
     * The value is 0 for the agree dialog and 1 for the call dialog. It is set before
     * simpleDialog() runs, so both the dialog title and the yes action follow it.
     */
    private int thisDialog = 0;
    private Dialog simpleDialog;
    // Set once CALL_PHONE has been asked for. Before that the system reports no rationale either.
    private boolean callAsked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initView();
        registListener();
        // order must be read before getRefundInfo runs, because that method sends order.orderid.
        // initView and registListener only touch views.
        order = (Order) getIntent().getSerializableExtra("order");
        getRefundInfo();
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        btn_ty.setOnClickListener(this);
        btn_bty.setOnClickListener(this);
    }

    /**
     * 加载ui
     */
    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv = (MyListView) findViewById(R.id.lv);
        tv_ly = (TextView) findViewById(R.id.tv_ly);
        btn_ty = (Button) findViewById(R.id.btn_ty);
        btn_bty = (Button) findViewById(R.id.btn_bty);
        adapter = new PicAdapter(list);
        lv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_ty:
                thisDialog = 0;
                simpleDialog();
                break;
            case R.id.btn_bty:
                thisDialog = 1;
                simpleDialog();
                break;
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                switch (thisDialog) {
                    case 0:
                        agreeRefund();
                        break;
                    case 1:
                        // Below Android 6.0, permissions are granted at install time, so this
                        // runtime check is skipped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkCallPhonePermission = ContextCompat.checkSelfPermission(RefundActivity.this, Manifest.permission.CALL_PHONE);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                // The permission prompt appears asynchronously and the method
                                // returns right after asking, so the call is not placed on this
                                // tap even if the user grants permission.
                                ActivityCompat.requestPermissions(RefundActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                                // This is false when the user was never asked before or chose not
                                // to be asked again. Once asked before, the user is sent to the
                                // app's system settings page.
                                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(RefundActivity.this, Manifest.permission.CALL_PHONE);
                                // On the first tap, callAsked is false, so only the prompt shows.
                                // After a plain denial the rationale is true, so the next tap
                                // prompts again. After "don't ask again" the rationale is false
                                // and callAsked is true, so the toast shows and settings open.
                                if (callAsked && !showRationale) {
                                    Toast.makeText(RefundActivity.this, "请开通电话权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                                    // 跳转到系统设置权限页面
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", RefundActivity.this.getApplicationContext().getPackageName(), null));
                                    startActivity(intent);
                                }
                                callAsked = true;
                                // Returning here also skips simpleDialog.cancel(), so the dialog
                                // stays open behind the permission prompt.
                                return;
                            }
                        }
                        // ACTION_CALL places the call without the user pressing a dial button,
                        // which is why CALL_PHONE is required.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13000000000"));
                        // Permission is checked again right before startActivity. If it is not
                        // granted, the method returns and the dialog stays open.
                        if (ActivityCompat.checkSelfPermission(RefundActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        startActivity(intent);
                        break;
                }
                // This is reached once agreeRefund has been started or the call activity launched.
                // The dialog closes without waiting for the refund reply.
                simpleDialog.cancel();
                break;
        }
    }

    private void simpleDialog() {
        simpleDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_simple,
                null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        // Any value other than 0 or 1 leaves the title the layout defines.
        switch (thisDialog) {
            case 0:
                tv_title.setText("是否同意退款请求？");
                break;
            case 1:
                tv_title.setText("是否拨打客服电话？");
                break;

        }
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    private void agreeRefund() {
        RequestParams params = new RequestParams(API.Host + API.agreeRefundFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // order.orderid identifies the refund. A reply that parses as a JSON object counts as
        // success whatever it contains.
        params.addBodyParameter("id", order.orderid);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RefundActivity.this, "退款失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String doc) {
                try {

                    JSONObject jsonObject = new JSONObject(doc);
                    Toast.makeText(RefundActivity.this, "退款成功", Toast.LENGTH_SHORT).show();
                    // On success the screen closes and returns to the previous one. On error it
                    // stays open so the user can try again.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(RefundActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Posts the same token and order id as agreeRefund, but to the refuse endpoint. It also closes
     * the screen when the reply parses as a JSON object.
     */
    private void disagreeRefund() {
        RequestParams params = new RequestParams(API.Host + API.disagreeRefundFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("id", order.orderid);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RefundActivity.this, "拒绝退款失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String doc) {
                try {

                    JSONObject jsonObject = new JSONObject(doc);
                    Toast.makeText(RefundActivity.this, "拒绝退款成功", Toast.LENGTH_SHORT).show();
                    finish();

                } catch (JSONException e) {
                    Toast.makeText(RefundActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    private void getRefundInfo() {
        // The list is cleared before the request rather than when the reply arrives, so a failed
        // load leaves it empty.
        list.clear();
        RequestParams params = new RequestParams(API.Host + API.getRefundInfoFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("id", order.orderid);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String doc) {
                try {
                    JSONObject object = new JSONObject(doc);
                    // The reply must be an object with an imgs array of objects, each holding a
                    // url, plus a reason string. Images are added before the reason is read, so a
                    // missing reason still leaves the parsed images in the list.
                    JSONArray arrays = object.getJSONArray("imgs");
                    for (int i = 0; i < arrays.length(); i++) {

                        JSONObject jsonObject = arrays.getJSONObject(i);
                        list.add(jsonObject.getString("url"));
                    }

                    tv_ly.setText(object.getString("reason"));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(RefundActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Holds a row's single image view so that recycled rows can skip findViewById.
     */
    class ViewHolder {

        ImageView pic;

    }

    /**
     * The adapter reads directly from the list it was given, which is the activity's list. Changes
     * to that list appear after notifyDataSetChanged.
     */
    class PicAdapter extends BaseAdapter {

        private List<String> mlist;

        public PicAdapter(List<String> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay only as stable as the order of the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = mlist.get(position);
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(RefundActivity.this).inflate(
                        R.layout.item_wenzhangpic, parent, false);
                holder = new ViewHolder();
                holder.pic = (ImageView) convertView
                        .findViewById(R.id.iv_wenzhangpic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Glide loads on every bind, including recycled views, so a reused row's image is
            // replaced with the URL for this position. DiskCacheStrategy.ALL keeps the downloaded
            // images in Glide's disk cache.
            Glide.with(RefundActivity.this).load(item).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pic);
            // A new listener is set on every bind so that the captured position always matches the
            // row currently shown.
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RefundActivity.this,
                            ShowImageActivity.class);
                    // The index is position + 1, so the first image is sent as 1. The viewer
                    // receives the whole list, not just the URL that was tapped.
                    intent.putExtra("index", position + 1);
                    intent.putStringArrayListExtra("images", list);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

}

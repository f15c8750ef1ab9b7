/*
 * Shows the current user's products in a list, reloads them from the server each time the screen
 * resumes, and lets the user edit, delete or add a product. The adapter reports a tap on an item
 * with its position and an action string. The action "bj" opens the edit screen with that product,
 * and any other action stores the position in deleteNum and opens a bottom confirmation dialog.
 * Confirming posts the product id and the user's token to the delete endpoint, and a reply that
 * parses as JSON calls getData again. The list therefore refreshes from the server rather than by
 * removing the row locally.
 */
package com.lanlelia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.adapter.ProductAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ProductActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout ll_back;
    private ListView lv;
    /**
     * This is the same instance handed to the adapter. It is cleared and refilled in place and
     * never replaced, so the adapter always reads the current rows.
     */
    private List<Product> list = new ArrayList<Product>();
    private ProductAdapter adapter;
    private LinearLayout ll_add;
    private Dialog simpleDialog;
    private TextView tv_title, tv_yes, tv_no;
    private View inflate;
    /**
     * Holds the position of the row chosen for deletion. It is set just before the dialog opens
     * and read when the user confirms, and -1 means no row has been chosen yet.
     */
    private int deleteNum = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initView();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_add = (LinearLayout) this.findViewById(R.id.ll_add);
        lv = (ListView) findViewById(R.id.lv);

        ll_add.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        adapter = new ProductAdapter(ProductActivity.this, list);
        lv.setAdapter(adapter);
        // Any action string other than "bj" is treated as a delete request.
        adapter.setOnProductClickListener(new ProductAdapter.OnProductClickListener() {

            @Override
            public void onProductClick(int position, String way) {
                if (way.equals("bj")) {
                    Intent intent = new Intent();
                    intent.setClass(ProductActivity.this,
                            ChangeProductActivity.class);
                    // The putExtra overload used here requires Product to be Serializable or
                    // Parcelable, so the edit screen receives its own copy of the product.
                    intent.putExtra("product", list.get(position));
                    startActivity(intent);
                } else {
                    // The position is kept in a field because the confirming click arrives later
                    // through onClick, which cannot see this callback's arguments.
                    deleteNum = position;
                    simpleDialog();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume means changes made on the add or edit screen show up on return
        // without any result being passed back.
        getData();
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // tv_no and tv_yes live in the dialog's inflated view, but this activity is also their
            // click listener, so their ids share this switch.
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                // deleteNum indexes the list as it was when the dialog opened. The id is read now,
                // and the dialog closes without waiting for the server's reply.
                delete(list.get(deleteNum).id);
                simpleDialog.cancel();
                break;
            case R.id.ll_add:
                // Only an audit value equal to the approved string opens the add screen. The
                // unapproved string and any other value both show the same toast.
                if (DataSource.getInstance().getUser().audit.equals("未审核")) {
                    Toast.makeText(ProductActivity.this, "请审核通过后再试", Toast.LENGTH_SHORT).show();
                } else if (DataSource.getInstance().getUser().audit.equals("已审核")) {
                    intent.setClass(this, AddProductActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ProductActivity.this, "请审核通过后再试", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    private void simpleDialog() {
        // A new Dialog and a new view are built on every call, so the field always points at the
        // latest dialog.
        simpleDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_simple,
                null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        tv_title.setText("删除后无法恢复，确认要删除？");
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With BOTTOM gravity, y is an offset up from the bottom edge, here 20 pixels, and
        // MATCH_PARENT stretches the sheet across the full screen width.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();

    }

    private void getData() {
        // The list is disabled before the request and emptied only when the reply arrives. Only a
        // fully parsed reply enables it again; on error or bad JSON it stays disabled.
        lv.setEnabled(false);
        // The user id is appended directly to the path, and the request is a GET with no body
        // fields.
        RequestParams rp = new RequestParams(API.Host + API.getProductFunction + DataSource.getInstance().getUser().id);
        x.http().get(rp, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Notifying here redraws the rows from the unchanged list, because the list is
                // cleared only on success.
                adapter.notifyDataSetChanged();
                Toast.makeText(ProductActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String doc) {
                try {
                    JSONArray arrays = new JSONArray(doc);
                    // The list is cleared only after the reply parses as an array. A field error
                    // later in the loop leaves it holding just the items parsed before that point.
                    list.clear();
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject jsonObject = arrays.getJSONObject(i);
                        // Each item needs a cover_img object with url and id. A missing key throws
                        // JSONException and stops the loop at that item.
                        JSONObject jb = jsonObject.getJSONObject("cover_img");
                        Product product = new Product();
                        product.img = jb.getString("url");
                        product.imgId = jb.getInt("id");
                        product.id = jsonObject.getInt("id");
                        product.title = jsonObject.getString("name");
                        product.money = jsonObject.getDouble("price");
                        // The score is divided by 10, so a score of 45 becomes a mark of 4.5.
                        product.mark = jsonObject.getDouble("score") / 10.0;
                        product.sales = jsonObject.getInt("sales_volume");
                        product.tj = jsonObject.getString("condition");
                        product.content = jsonObject.getString("content");
                        product.serviceTime = jsonObject.getInt("service_time");
                        list.add(product);
                    }
                    adapter.notifyDataSetChanged();
                    lv.setEnabled(true);
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(ProductActivity.this, "数据异常！",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });

    }

    private void delete(int id) {
        // The id is sent as a decimal string, together with the token, as form body fields.
        RequestParams params = new RequestParams(API.Host + API.deleteProductFunction);
        params.addBodyParameter("id", id + "");
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the dialog closes and the list is not reloaded.
                simpleDialog.cancel();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String doc) {
                try {
                    JSONObject jsonObject = new JSONObject(doc);
                    // The reply is only checked to be a JSON object and its content is never read.
                    // Any such reply counts as success and triggers a full reload.
                    getData();
                } catch (JSONException e) {
                    Toast.makeText(ProductActivity.this, "数据异常！",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    simpleDialog.cancel();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

        });

    }

}

/*
 * Edits the logged-in user's profile and posts it to the server: QQ and WeChat fields, an intro,
 * province and city, up to four specialty types and up to nine pictures. onCreate fills the views
 * from the cached user in DataSource, then asynchronously loads the type names and the user's
 * server pictures. The picture grid shows imglist through MineImagesAdapter. idlist holds the ids
 * of the server pictures at the front of imglist, and a trailing "add" placeholder marks free
 * room. On submit, any local pictures are compressed with Luban and posted by sendImage, and their
 * returned ids are appended to idlist. Only then does Upload send the profile and, on success,
 * rewrite the cached User.
 */
package com.lanlelia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;
import com.tuyenmonkey.mkloader.MKLoader;
import com.lanlelia.R;
import com.lanlelia.adapter.MineImagesAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.User;
import com.lanlelia.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the click listener for its own views and dialog labels, dispatching on view id in
 * onClick. It is also the grid adapter's image-click listener.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, MineImagesAdapter.OnImagesClickListener {
    private LinearLayout ll_back;
    private LinearLayout ll_cs;
    private LinearLayout ll_lx;
    private Button btn;
    private EditText et_qq;
    private EditText et_wx;
    private EditText et_js;
    private TextView tv_lx;
    private TextView tv_cs;
    /**
     * Grid contents in order: server picture URLs, then local file paths picked from the gallery,
     * then the literal "add" placeholder while fewer than nine pictures are present. The code
     * tells entries apart by whether they contain "http" or "add".
     */
    private List<String> imglist = new ArrayList<>();
    /**
     * Type names from the server in response order. Positions in this list are what lx stores and
     * what Upload sends as goodTypeId.
     */
    private List<String> typelist = new ArrayList<>();
    /**
     * Server ids of the pictures kept on the profile, index-aligned with the server URLs at the
     * start of imglist. sendImage appends ids of newly uploaded files, and Upload joins them as
     * pictureImgIds.
     */
    private List<String> idlist = new ArrayList<>();
    /**
     * URLs as loaded by getImages, compared with imglist on submit to detect an unchanged grid.
     */
    private List<String> oldlist = new ArrayList<>();
    /**
     * Selected positions in typelist, in the order they were checked. The dialogs accept between
     * one and four.
     */
    private List<Integer> lx = new ArrayList<>();
    private MyGridView gv;
    /**
     * Request code linking the gallery pick in onImagesClick to onActivityResult.
     */
    private static final int IMAGE = 1;
    private CityPickerView cityPicker;
    /**
     * Seeded from the cached user and replaced by the picker. Both this and myprovince must be
     * non-empty to submit.
     */
    private String mycity;
    private String myprovince;
    private MineImagesAdapter adapter;
    private Dialog simpleDialog;
    private View inflate;
    private TextView tv_title;
    private TextView tv_yes;
    private TextView tv_no;
    /**
     * Grid position chosen for deletion, set by onImagesClick before the confirm dialog opens. -1
     * means nothing has been chosen yet.
     */
    private int remove = -1;
    /**
     * Loading overlay, shown while a request runs and hidden in onFinished or on the error paths.
     */
    private LinearLayout ll_ml;
    private MKLoader ml;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // initView must run before registListener, because registListener hooks the adapter that
        // initView creates. setlocation must run before any tap on ll_cs can reach cityPicker.
        initView();
        registListener();
        setlocation();
        // The text fields are filled here directly. The type label is filled later by
        // getData(true), because the cached type names must first be mapped to positions in the
        // loaded typelist.
        myprovince = DataSource.getInstance().getUser().province;
        mycity = DataSource.getInstance().getUser().city;
        tv_cs.setText(myprovince + mycity);
        et_qq.setText(DataSource.getInstance().getUser().qq);
        et_wx.setText(DataSource.getInstance().getUser().wx);
        et_js.setText(DataSource.getInstance().getUser().zjjs);
        getData(true);
        // Fills imglist, oldlist and idlist asynchronously and adds the placeholder when done.
        getImages();

    }

    /**
     * Builds a new bottom-anchored confirm dialog on every call. Its yes and no labels are routed
     * to onClick, where tv_yes deletes the picture at remove.
     */
    private void simpleDialog() {
        simpleDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_simple, null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        tv_title.setText("删除这张图片？");
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, y lifts the dialog 20 pixels off the bottom edge, and MATCH_PARENT
        // stretches it across the screen.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();

    }

    private void registListener() {

        btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_lx.setOnClickListener(this);
        ll_cs.setOnClickListener(this);
        adapter.setOnImagesClickListener(this);

    }

    private void initView() {
        ll_ml = (LinearLayout) findViewById(R.id.ll_ml);
        ml = (MKLoader) findViewById(R.id.ml);

        btn = (Button) findViewById(R.id.btn);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_lx = (LinearLayout) findViewById(R.id.ll_lx);
        ll_cs = (LinearLayout) findViewById(R.id.ll_cs);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_wx = (EditText) findViewById(R.id.et_wx);
        et_js = (EditText) findViewById(R.id.et_js);
        tv_lx = (TextView) findViewById(R.id.tv_lx);
        tv_cs = (TextView) findViewById(R.id.tv_cs);
        gv = (MyGridView) findViewById(R.id.gv);
        // The adapter receives imglist itself, so later code edits that list in place and calls
        // notifyDataSetChanged instead of replacing it.
        adapter = new MineImagesAdapter(this, imglist);
        gv.setAdapter(adapter);
    }

    /**
     * Configures the picker for province and city only, starting at the given default. onSelected
     * stores both names and shows them joined without a separator, so "江苏省" and "南京市" display as
     * "江苏省南京市".
     */
    private void setlocation() {
        //设置地址选择
        cityPicker = new CityPickerView.Builder(this)
                .textSize(20)
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .province("江苏省")
                .city("南京市")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(true)
                .confirTextColor("#000000")
                .build();
//监听
        cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                mycity = city.getName();
                myprovince = province.getName();
                tv_cs.setText(myprovince + mycity);

            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Callback for lubanImageList. It receives the compressed file paths in the same order as the
     * input list.
     */
    public interface OnLubanFinishListener {
        void finish(List<String> list);
    }

    /**
     * Compares by identity, then null, then size, then element by element with equals in order. So
     * [a, b] and [b, a] are unequal, while two distinct empty lists are equal.
     */
    public static boolean equalsList(List<String> listA, List<String> listB) {
        if (listA == listB) {
            return true;
        }
        if (listA == null || listB == null) {
            return false;
        }
        int length = listA.size();
        if (listB.size() != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!listA.get(i).equals(listB.get(i))) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                MyInfoActivity.this.finish();
                break;
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                // Below nine entries the grid already ends in "add", so removing the picture is
                // enough. At nine entries the grid is full with no placeholder, so one is appended
                // after the removal; for example [u0..u8] with remove=3 becomes [u0, u1, u2,
                // u4..u8, add].
                if (remove != -1) {
                    //删除图片
                    if (imglist.size() < 9) {
                        imglist.remove(remove);
                    } else if (imglist.size() >= 9) {
                        imglist.remove(remove);
                        imglist.add("add");
                    }
                    adapter.notifyDataSetChanged();
                    // 删除id
                    if (remove <= (idlist.size() - 1)) {
                        // Only server pictures have ids, and they occupy the first idlist.size()
                        // positions of imglist, so the same index removes the matching id. A local
                        // picture lies past the end of idlist and removes nothing. Example: with
                        // imglist [u0, u1, /p.jpg, add] and idlist [10, 11], remove=1 drops 11 and
                        // remove=2 drops nothing.
                        idlist.remove(remove);
                    }
                }
                simpleDialog.cancel();
                break;
            case R.id.ll_cs:
                // Opens the picker only when it is not already on screen.
                if (cityPicker.isShow()) {
                } else {
                    cityPicker.show();
                }
                break;
            case R.id.ll_lx:
                //选择多选时选中的项
                if (typelist.size() == 0) {
                    // If the type names have not arrived yet, they are fetched again with f=false,
                    // which opens the same selection dialog once loading completes.
                    getData(false);
                } else {
                    // Each opening starts from an empty selection: lx is cleared, no item is
                    // pre-checked and the label is reset. Cancelling therefore leaves no type
                    // chosen, and the submit button will refuse until a type is picked.
                    lx.clear();
                    tv_lx.setText("请选择擅长类型");
                    //typelist集合转化为数组
                    final String[] strarray = typelist.toArray(new String[typelist.size()]);
                    //设置多选对话框
                    final AlertDialog dialog = new AlertDialog.Builder(MyInfoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("选择最多4个擅长类型")

                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null)
                            .setMultiChoiceItems(strarray, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked) {
                                        // lx keeps the order in which items were checked.
                                        // Unchecking removes the entries equal to that position.
                                        lx.add(which);
                                    } else {
                                        for (int i = 0; i < lx.size(); i++) {
                                            if (which == lx.get(i)) {
                                                lx.remove(i);
                                            }
                                        }
                                    }

                                }

                            })
                            .create();
                    // The button handlers are replaced after the dialog is shown, so a click with
                    // too many or no types keeps it open. Buttons wired through the builder would
                    // dismiss the dialog on any click.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            positive.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (lx.size() > 4) {
                                        Toast.makeText(MyInfoActivity.this, "最多指定4个擅长类型", Toast.LENGTH_SHORT).show();
                                    } else if (lx.size() <= 0) {
                                        Toast.makeText(MyInfoActivity.this, "至少指定1个擅长类型", Toast.LENGTH_SHORT).show();
                                    } else {
                                        //为显示控件赋值
                                        String text = "";
                                        // Joins the chosen names with "、" in check order. For
                                        // example, lx [2, 0] with typelist [A, B, C] gives "C、A".
                                        for (int i = 0; i < lx.size(); i++) {
                                            if (i == 0) {
                                                text += typelist.get(lx.get(i));
                                            } else {
                                                text += "、" + typelist.get(lx.get(i));
                                            }
                                        }

                                        tv_lx.setText(text);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            negative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.show();
                }

                break;
            // All three text fields, the province and city, and at least one type are required.
            // Each missing item produces the same toast.
            case R.id.btn:
                //设置上传按钮
                if (et_qq.getText().toString().equals("") || et_wx.getText().toString().equals("") || et_js.getText().toString().equals(""))
                    Toast.makeText(this, "请填写完整后重试", Toast.LENGTH_SHORT).show();
                else if (mycity.equals("") || myprovince.equals("")) {

                    Toast.makeText(this, "请填写完整后重试", Toast.LENGTH_SHORT).show();
                } else if (lx.size() <= 0) {

                    Toast.makeText(this, "请填写完整后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // imglist is empty only before getImages finishes, because its onFinished adds
                    // "add" whenever fewer than nine entries exist. In that case the profile is
                    // sent with the current idlist.
                    if (imglist.size() == 0) {
                        Upload();
                    } else {
                        // oldlist never holds "add", so it equals imglist only when the grid has
                        // no placeholder and holds exactly the loaded URLs in order. Nothing needs
                        // uploading then.
                        if (equalsList(oldlist, imglist)) {
                            Upload();
                        } else {
                            boolean flag = false;
                            List<String> newlist = new ArrayList<>();
                            for (int i = 0; i < imglist.size(); i++) {
                                // Entries containing "http" are server pictures, and the "add"
                                // entry is the placeholder. Everything else is a local path
                                // waiting to be uploaded.
                                if (imglist.get(i).contains("http") || imglist.get(i).contains("add")) {

                                } else {
                                    flag = true;
                                    newlist.add(imglist.get(i));
                                }
                            }
                            if (flag) {
                                // Only the local files are compressed and uploaded: the server
                                // pictures keep their ids, and the grid keeps its placeholder.
                                lubanImageList(newlist, new OnLubanFinishListener() {
                                    @Override
                                    public void finish(List<String> list) {
                                        sendImage(list);
                                    }
                                });
                            } else {
                                // Only server pictures remain, possibly fewer after deletions, so
                                // the profile is sent with the trimmed idlist.
                                Upload();
                            }
                        }
                    }


                }
                break;

        }
    }

    //提交个人资料
    private void Upload() {
        // Called either directly from the submit button or after sendImage has appended the new
        // ids. It sends the whole profile in one request.
        ll_ml.setVisibility(View.VISIBLE);
        final String wx = et_wx.getText().toString().trim();
        final String qq = et_qq.getText().toString().trim();
        final String js = et_js.getText().toString().trim();

        RequestParams requestParams = new RequestParams(API.Host + API.uploadInfoFunction);
        requestParams.addBodyParameter("token", DataSource.getInstance().getUser().token);
        requestParams.addBodyParameter("wx", wx);
        requestParams.addBodyParameter("qq", qq);
        requestParams.addBodyParameter("province", myprovince);
        requestParams.addBodyParameter("city", mycity);
        // goodTypeId is the comma-joined positions in typelist, for example lx [3, 1] gives "3,1".
        String type = "";
        for (int i = 0; i < lx.size(); i++) {
            if (i == 0) {
                type += lx.get(i) + "";
            } else {
                type += "," + lx.get(i);
            }
        }
        requestParams.addBodyParameter("goodTypeId", type);
        requestParams.addBodyParameter("intro", js);
        // pictureImgIds is the comma-joined idlist, for example [10, 12] gives "10,12". "-1" is
        // sent when idlist is empty.
        String imageid = "";
        for (int i = 0; i < idlist.size(); i++) {
            if (i == 0) {
                imageid = idlist.get(i);
            } else {
                imageid += "," + idlist.get(i);
            }
        }
        if (!imageid.equals(""))
            requestParams.addBodyParameter("pictureImgIds", imageid);
        else
            requestParams.addBodyParameter("pictureImgIds", "-1");
        // The loader is hidden in onFinished whatever the outcome.
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A false result shows nothing and leaves the activity open with the user's
                    // edits intact.
                    if (jsonObject.getBoolean("result")) {
                        Toast.makeText(MyInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        //更改存储内容
                        User user = DataSource.getInstance().getUser();
                        user.wx = wx;
                        user.qq = qq;
                        user.province = myprovince;
                        user.city = mycity;
                        // All four type slots are cleared first, then the first four selected
                        // positions are mapped back to names. A shorter selection therefore leaves
                        // the later slots empty, which is what getData(true) checks on the next
                        // visit.
                        user.sclx = "";
                        user.sclx2 = "";
                        user.sclx3 = "";
                        user.sclx4 = "";
                        for (int i = 0; i < lx.size(); i++) {
                            if (i == 0) {
                                user.sclx = typelist.get(lx.get(i));
                            } else if (i == 1) {
                                user.sclx2 = typelist.get(lx.get(i));
                            } else if (i == 2) {
                                user.sclx3 = typelist.get(lx.get(i));
                            } else if (i == 3) {
                                user.sclx4 = typelist.get(lx.get(i));
                            }
                        }
                        user.zjjs = js;
                        // The cached user is saved before the activity closes, so other screens
                        // read the new values.
                        DataSource.getInstance().setUser(user);
                        MyInfoActivity.this.finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyInfoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the activity closes without touching the cached user, so the
                // edits are discarded.
                Toast.makeText(MyInfoActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                MyInfoActivity.this.finish();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ll_ml.setVisibility(View.GONE);
            }
        });
    }


    //获取擅长类型集合
    private void getData(final boolean f) {

        // 获取时先清空
        typelist.clear();
        // Fetches the type names. With f true it preselects the cached user's saved types; with f
        // false it opens the selection dialog once the names are in. typelist is cleared before
        // the request, so it stays empty until the response arrives, and a tap on ll_lx meanwhile
        // triggers another fetch.
        RequestParams requestParams = new RequestParams(API.Host + API.getGoodTypeFunction);
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Names keep response order, and their positions are the values stored in
                        // lx.
                        typelist.add(jsonObject.getString("name"));
                    }

                    if (f) {
                        // The label shows the saved names as stored, including any that are not
                        // found in typelist.
                        String text = DataSource.getInstance().getUser().sclx;
                        // indexOf yields -1 for a saved name that is not in the loaded list (or an
                        // empty first slot); such entries are dropped below, so none is sent.
                        lx.add(typelist.indexOf(DataSource.getInstance().getUser().sclx));
                        // Slots two to four are used only when non-empty. The first slot is always
                        // looked up.
                        if (!DataSource.getInstance().getUser().sclx2.equals("")) {
                            text += "、" + DataSource.getInstance().getUser().sclx2;
                            lx.add(typelist.indexOf(DataSource.getInstance().getUser().sclx2));
                        }
                        if (!DataSource.getInstance().getUser().sclx3.equals("")) {
                            text += "、" + DataSource.getInstance().getUser().sclx3;
                            lx.add(typelist.indexOf(DataSource.getInstance().getUser().sclx3));
                        }
                        if (!DataSource.getInstance().getUser().sclx4.equals("")) {
                            text += "、" + DataSource.getInstance().getUser().sclx4;
                            lx.add(typelist.indexOf(DataSource.getInstance().getUser().sclx4));
                        }
                        // For example, saved names [A, X] with typelist [A, B] give lx [0, -1],
                        // which becomes [0], while the label still reads "A、X".
                        lx.removeAll(Collections.singleton(-1));
                        tv_lx.setText(text);
                    } else {
                        // Same selection dialog as the ll_lx branch of onClick, opened here once
                        // the names have loaded.
                        lx.clear();
                        tv_lx.setText("请选择擅长类型");
                        //typelist集合转化为数组
                        final String[] strarray = typelist.toArray(new String[typelist.size()]);
                        //设置多选对话框
                        final AlertDialog dialog = new AlertDialog.Builder(MyInfoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("选择最多4个擅长类型")

                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", null)
                                .setMultiChoiceItems(strarray, null, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        if (isChecked) {
                                            lx.add(which);
                                        } else {
                                            for (int i = 0; i < lx.size(); i++) {
                                                if (which == lx.get(i)) {
                                                    lx.remove(i);
                                                }
                                            }
                                        }

                                    }

                                })
                                .create();
                        // As in onClick, the buttons are rebound after showing so that an invalid
                        // count keeps the dialog open.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                positive.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (lx.size() > 4) {
                                            Toast.makeText(MyInfoActivity.this, "最多指定4个擅长类型", Toast.LENGTH_SHORT).show();
                                        } else if (lx.size() <= 0) {
                                            Toast.makeText(MyInfoActivity.this, "至少指定1个擅长类型", Toast.LENGTH_SHORT).show();
                                        } else {
                                            //为显示控件赋值
                                            String text = "";
                                            for (int i = 0; i < lx.size(); i++) {
                                                if (i == 0) {
                                                    text += typelist.get(lx.get(i));
                                                } else {
                                                    text += "、" + typelist.get(lx.get(i));
                                                }
                                            }

                                            tv_lx.setText(text);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                negative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyInfoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed fetch shows nothing. typelist stays empty, so the next tap on ll_lx retries
            // the request.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads the user's pictures by user id. Each entry's url goes to imglist and oldlist, and its
     * id goes to idlist at the same index; this alignment is what the delete branch in onClick
     * relies on.
     */
    private void getImages() {
        ll_ml.setVisibility(View.VISIBLE);
        imglist.clear();
        RequestParams requestParams = new RequestParams(API.Host + API.getMineImages + "?id=" + DataSource.getInstance().getUser().id);
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("picture_img_ids");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String url = object.getString("url");
                        imglist.add(url);
                        oldlist.add(url);
                        idlist.add(object.getString("id"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(MyInfoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success and error alike, so the placeholder is added even when
                // loading failed, and the user can still pick pictures. With nine or more loaded
                // pictures no placeholder is added and the grid counts as full.
                ll_ml.setVisibility(View.GONE);
                if (imglist.size() < 9) {
                    imglist.add("add");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    //上传图片function
    private void sendImage(List<String> list) {
        // Posts the files in one request, then appends the returned ids to idlist in response
        // order and calls Upload. The profile request then carries both the kept and the new
        // pictures.
        ll_ml.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams(API.Host + API.sendImagesFunction);
        requestParams.addBodyParameter("token", DataSource.getInstance().getUser().token);
        //只传新图片
        for (int i = 0; i < list.size(); i++) {
            String url = list.get(i);
            // Same test as on the submit path: only paths without "http" or "add" are attached,
            // each as a repeated image[] part.
            if (url.contains("http") || url.contains("add")) {

            } else {
                requestParams.addBodyParameter("image[]", new File(url));
            }
        }

        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    //把新图片的id加入id集合
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        String id = data.getString("id");
                        idlist.add(id);
                    }
                    // Upload shows the loader again and hides it when its own request finishes,
                    // which is why this request's onFinished leaves it alone.
                    Upload();

                } catch (JSONException e) {
                    Toast.makeText(MyInfoActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    ll_ml.setVisibility(View.GONE);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure no new ids are added and no profile request is sent.
                Toast.makeText(MyInfoActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                ll_ml.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //设置图片的点击事件
    @Override
    public void onImagesClick(int position, String value) {
        // The placeholder opens the gallery. Any other tile, server or local, stores its position
        // and asks for confirmation.
        if (value.equals("add")) {
            if (imglist.size() <= 9) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE);
            }
        } else {
            remove = position;
            simpleDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful gallery pick that carries data is handled. The picked URI is resolved
        // to a file path through the MediaStore DATA column.
        if (requestCode == IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            final String imagePath = c.getString(columnIndex);
            // The new path replaces the trailing "add". Below nine entries the placeholder is
            // re-appended, so [u0, add] becomes [u0, /p.jpg, add]. At exactly nine, [u0..u7, add]
            // becomes [u0..u7, /p.jpg] and the grid is full.
            if (imagePath != null && !imagePath.equals("")) {
                if (imglist.size() < 9) {
                    imglist.remove(imglist.size() - 1);
                    imglist.add(imagePath);
                    imglist.add("add");
                } else if (imglist.size() == 9) {
                    imglist.remove(imglist.size() - 1);
                    imglist.add(imagePath);
                }
                adapter.notifyDataSetChanged();
            }
            c.close();
        }
    }

    //    luban
    @SuppressWarnings("unchecked")
    private void lubanImageList(final List<String> list, final OnLubanFinishListener listener) {
        // 复制一份图片集合，压缩期间不受原集合变化影响
        final List<String> imageList = (List<String>) ((ArrayList<String>) list).clone();
        // One slot per input, all starting as null. Each compression writes its result at its own
        // index, so output order matches input order even when callbacks return out of order. The
        // copy above requires the argument to be an ArrayList, as newlist in onClick is.
        final List<String> newimageList = new ArrayList<>(Collections.<String>nCopies(list.size(), null));
        final int len = imageList.size();
        Log.d("lubanLog", "SIZE" + list.size());
        for (int i = 0; i < len; i++) {
            final int index = i;   //在内部类中如果需要引用外部类的参数，则需要将参数定义为final类型，也就是说，final数据在内部类中成为只读的
            File file = new File(imageList.get(i));
            Log.d("lubanLog", "old／第" + i + "个图片的大小为：" + file.length() / 1024 + "KB");
            Log.d("lubanLog", "old/第" + i + "个图片的路径为：" + imageList.get(i).toString());
            // Each file starts its own compression, and its result comes back through this
            // listener.
            Luban.with(this)
                    .load(file)
                    .setCompressListener(new OnCompressListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后调用，返回压缩后的图片文件
                            String newimage = file.getAbsolutePath();
                            newimageList.set(index, newimage);
                            Log.e("lubanLog", "new/第" + index + "个图片的大小为：" + file.length() / 1024 + "KB");
                            Log.e("lubanLog", "new/第" + index + "个图片的路径为：" + newimageList.get(index).toString());
                            Log.e("lubanLog", newimageList.size() + "///");
                            // The listener fires once, when every slot holds a compressed path. If
                            // any file fails to compress, onError tells the user and the listener
                            // is never called, so nothing is uploaded.
                            if (!newimageList.contains(null)) {
                                listener.finish(newimageList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The loader is not shown during compression, so this toast is the
                            // only sign of the failure.
                            Toast.makeText(MyInfoActivity.this, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();    //启动压缩
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imglist.clear();
        typelist.clear();
        idlist.clear();
        oldlist.clear();
    }
}

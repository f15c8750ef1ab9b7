/*
 * Collects a verification form and submits it through a chain of network calls. The form holds
 * text fields, a province and city from a wheel picker, one to four types from a server-fetched
 * list, up to five grid images and three single images (scImage, zmImage, fmImage). When btn
 * passes validation and yj is true, the grid images are compressed with Luban, then sendImages
 * uploads them, then sendMyImages uploads the three single images, and only then does submit post
 * the form with both returned id lists. When yj is false, a deposit payment starts first through
 * WeChat or Alipay as chosen by buy; an Alipay result comes back through mHandler, and an "upYJ"
 * broadcast reaches wxReceiver, and both resume the same upload chain. addNum routes each picked
 * or captured photo to the grid or to one single slot, and imgIds and myimageids carry server ids
 * from one step to the next.
 */
package com.lanlelia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.lanlelia.R;
import com.lanlelia.Untils.AuthResult;
import com.lanlelia.Untils.PayResult;
import com.lanlelia.adapter.ZJZSAdapter;
import com.lanlelia.api.API;
import com.lanlelia.app.App;
import com.lanlelia.data.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements OnClickListener so that one onClick switch, keyed on view id, handles the activity's
 * own views and the buttons of the two bottom dialogs.
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_zm, iv_fm, iv_sc;
    private TextView tv_lx, tv_cs, tv_title, tv_yes, tv_no;
    private LinearLayout ll_lx, ll_back, ll_cs, ll_zfb, ll_wx, ll_sc, ll_zm, ll_fm;
    private ImageView iv_wx, iv_zfb, selectpic;
    private EditText et_name, et_id, et_zfb, et_wx, et_qq, et_zcsf, et_content;
    private Button btn;
    /* 滚轮 */
    private CityPickerView cityPicker;
    /**
     * These match the msg.what values 1 and 2 that mHandler switches on; mHandler and aLiPay use
     * the literal numbers rather than these constants.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Payment channel set by changeBuy: "wx" is the default and matches changeBuy(0). Any value
     * other than "wx" sends the deposit through upYJUseAL when btn is pressed.
     */
    private String buy = "wx";
    /**
     * Set to defaults in onCreate and overwritten by the picker's onSelected; concatenated for
     * tv_cs and sent as separate fields in submit.
     */
    private String mycity, myprovince;
    /* 保证金 */
    private TextView tv_yj;
    /**
     * Stays false until getYJStatus succeeds. btn reads it to choose between uploading straight
     * away (true) and paying the deposit first (false), so a press before that response arrives
     * takes the payment route.
     */
    private boolean yj = false;
    /**
     * Request code for a gallery pick; a camera capture uses request code 0 in onClick and
     * onActivityResult.
     */
    private static final int IMAGE = 1;
    private TextView tv_one, tv_two, tv_cancel;
    private Dialog dialog, simpleDialog;
    /**
     * Written by createImgFile just before the camera starts and read back for requestCode 0,
     * because the camera writes to that file and returns no path.
     */
    private String picPath;
    private Uri photoUri;
    private View inflate;
    private GridView gv;
    private TextView tv_tip;
    /**
     * Grid position waiting for confirmation in the delete dialog; -1 means no position has been
     * chosen yet.
     */
    private int remove = -1;
    /**
     * Static, so it is shared by every instance of this activity; the adapter wraps this same list
     * object, which is why changes followed by notifyDataSetChanged show in the grid. onDestroy
     * clears it, and iv_selectpic caps it at five entries.
     */
    private static List<String> imgList = new ArrayList<>();
    private ZJZSAdapter imgAdapter;
    /**
     * Type names from getData in server order; a name's index here is its row in the multi-choice
     * dialog and the value stored in lx.
     */
    private List<String> typelist = new ArrayList<>();
    private List<String> myimagelist = new ArrayList<>();
    /**
     * Server ids for the three single images, filled by sendMyImages and joined into
     * authentica_img_ids by submit.
     */
    private List<String> myimageids = new ArrayList<>();
    /**
     * An empty string means the slot has no image yet; btn refuses to submit while any of the
     * three is empty.
     */
    private String scImage = "";
    private String zmImage = "";
    private String fmImage = "";
    /**
     * Indices into typelist, kept in the order the user checked them, so the label and goodTypeId
     * follow that order.
     */
    private List<Integer> lx = new ArrayList<>();
    /**
     * Target for the next picked or captured photo: 0 appends to the grid, 1, 2 and 3 fill
     * scImage, zmImage and fmImage. It is set just before dialog() opens and read in
     * onActivityResult.
     */
    private int addNum = 0;
    /**
     * Server ids for the compressed grid images, refilled by each sendImages success and joined
     * into certificateImgIds by submit.
     */
    private List<String> imgIds = new ArrayList<>();

    /**
     * Unregisters the receiver that initView registered and empties the static image list, so the
     * next instance starts with an empty grid.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxReceiver);
        imgIds.clear();
        imgList.clear();
    }

    /**
     * initView must run before registListener because it assigns the views the listeners go on.
     * getData(true) loads the type names without opening the dialog, and getYJStatus loads the
     * deposit state. The default province and city set last match the values the picker is built
     * with in setlocation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        initView();
        registListener();
        setlocation();
        getData(true);
        getYJStatus();
        mycity = "兰州";
        myprovince = "甘肃省";
        tv_cs.setText(myprovince + mycity);

    }
    /**
     * Any "upYJ" broadcast calls upImage, which compresses and uploads the grid images and
     * refreshes the deposit status.
     */
    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            upImage();
        }
    };

    /**
     * Called from initView and paired with unregisterReceiver in onDestroy; only the "upYJ" action
     * reaches wxReceiver.
     */
    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upYJ");
        registerReceiver(wxReceiver, intentFilter);
    }

    private void registListener() {
        ll_lx.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        btn.setOnClickListener(this);
        ll_cs.setOnClickListener(this);
        selectpic.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_zfb.setOnClickListener(this);
        ll_sc.setOnClickListener(this);
        ll_zm.setOnClickListener(this);
        ll_fm.setOnClickListener(this);
    }

    /**
     * Registers the receiver first, then binds the views. The grid adapter wraps the static
     * imgList, and a tap on a grid item stores its position in remove and opens the delete
     * confirmation.
     */
    private void initView() {
        registReceiver();
        ll_sc = (LinearLayout) findViewById(R.id.ll_sc);
        ll_zm = (LinearLayout) findViewById(R.id.ll_zm);
        ll_fm = (LinearLayout) findViewById(R.id.ll_fm);

        iv_sc = (ImageView) findViewById(R.id.iv_sc);
        iv_zm = (ImageView) findViewById(R.id.iv_zm);
        iv_fm = (ImageView) findViewById(R.id.iv_fm);

        tv_yj = (TextView) findViewById(R.id.tv_yj);

        tv_lx = (TextView) findViewById(R.id.tv_lx);
        ll_lx = (LinearLayout) findViewById(R.id.ll_lx);

        ll_cs = (LinearLayout) findViewById(R.id.ll_cs);
        tv_cs = (TextView) findViewById(R.id.tv_cs);

        et_name = (EditText) findViewById(R.id.et_name);
        et_id = (EditText) findViewById(R.id.et_id);
        et_zfb = (EditText) findViewById(R.id.et_zfb);
        et_wx = (EditText) findViewById(R.id.et_wx);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_zcsf = (EditText) findViewById(R.id.et_zcsf);
        et_content = (EditText) findViewById(R.id.et_content);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn = (Button) findViewById(R.id.btn);

        gv = (GridView) findViewById(R.id.gv);

        tv_tip = (TextView) findViewById(R.id.tv_tip);

        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        selectpic = (ImageView) findViewById(R.id.iv_selectpic);

        imgAdapter = new ZJZSAdapter(this, imgList);
        gv.setAdapter(imgAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                remove = position;
                simpleDialog();
            }
        });
    }

    /**
     * Builds a new bottom sheet on every call and keeps it in simpleDialog so that onClick can
     * cancel it. It reassigns the shared inflate and tv_title fields, and routes tv_yes and tv_no
     * back to onClick.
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
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    /**
     * Builds the picker with the same province and city that onCreate sets as defaults, showing
     * provinces and cities only, so onSelected ignores the district. A selection overwrites
     * myprovince and mycity and refreshes tv_cs; cancelling keeps the previous values.
     */
    private void setlocation() {
        cityPicker = new CityPickerView.Builder(this)
                .textSize(20)
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .province("甘肃省")
                .city("兰州")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(true)
                .confirTextColor("#000000")
                .build();
        //监听选择点击事件及返回结果
        cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                //返回结果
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
     * 0 selects "wx" and 1 selects "zfb", swapping which of the two option icons shows the
     * selected image; any other id changes nothing.
     */
    private void changeBuy(int id) {
        switch (id) {
            case 0:
                buy = "wx";
                iv_wx.setImageResource(R.mipmap.login_ty);
                iv_zfb.setImageResource(R.mipmap.login_bty);
                break;
            case 1:
                buy = "zfb";
                iv_wx.setImageResource(R.mipmap.login_bty);
                iv_zfb.setImageResource(R.mipmap.login_ty);
                break;
        }
    }

    /**
     * A new Intent is created up front, but only the two photo-source branches replace and use it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_one:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE);
                break;
            // The camera writes to the file that createImgFile makes, which also stores its path
            // in picPath; request code 0 brings the result back to the camera branch of
            // onActivityResult.
            case R.id.tv_two:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoUri = Uri.fromFile(createImgFile());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 0);
                break;

            case R.id.iv_selectpic:
                // Five grid images at most; addNum 0 makes the chosen photo append to the grid.
                if (imgList.size() < 5) {
                    addNum = 0;
                    dialog();
                } else {
                    Toast.makeText(this, "最多五张图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_cancel:
                dialog.cancel();
                break;
            case R.id.ll_zfb:
                changeBuy(1);
                break;
            case R.id.ll_wx:
                changeBuy(0);
                break;
            case R.id.ll_back:
                finish();
                break;
            // If the type names have not arrived yet, getData(false) fetches them and opens the
            // same dialog itself once the response arrives. Otherwise the earlier selection and
            // label are reset before the dialog opens, so cancelling leaves no type selected.
            case R.id.ll_lx:
                if (typelist.size() == 0) {
                    getData(false);
                } else {
                    lx.clear();
                    tv_lx.setText("请选择擅长类型");
                    final String[] items = typelist.toArray(new String[typelist.size()]);
                    // The buttons are given null listeners here and real ones in OnShowListener,
                    // because a button wired through the builder always dismisses the dialog, and
                    // the dialog must stay open when the count check fails.
                    final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("选择最多4个擅长类型")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null)
                            .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Checking appends the row index to lx; unchecking removes the
                                    // entry equal to that index, so lx mirrors the checked rows in
                                    // click order.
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
                            }).create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dia) {
                            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            positive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // For example, five checked rows or none show a toast and
                                    // leave the dialog open; one to four rows are accepted.
                                    if (lx.size() > 4) {
                                        Toast.makeText(VerifyActivity.this, "最多指定4个擅长类型", Toast.LENGTH_SHORT).show();
                                    } else if (lx.size() <= 0) {
                                        Toast.makeText(VerifyActivity.this, "至少指定1个擅长类型", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Joins the names in click order with the "、" separator:
                                        // if lx holds [2, 0], the label becomes typelist[2] + "、"
                                        // + typelist[0].
                                        String text = "";
                                        for (int i = 0; i < lx.size(); i++) {
                                            if (i == 0) {
                                                text = text + typelist.get(lx.get(i));
                                            } else {
                                                text = text + "、" + typelist.get(lx.get(i));
                                            }
                                        }
                                        tv_lx.setText(text);
                                        dialog.dismiss();
                                    }
                                }
                            });

                            negative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.ll_cs:
                // Calls show only when the picker is not already on screen.
                if (cityPicker.isShow()) {
                } else {
                    cityPicker.show();
                }
                break;
            // The three single slots reuse the same source dialog, and addNum 1, 2 or 3 tells
            // onActivityResult which slot to fill.
            case R.id.ll_sc:
                addNum = 1;
                dialog();
                break;
            case R.id.ll_zm:
                addNum = 2;
                dialog();
                break;
            case R.id.ll_fm:
                addNum = 3;
                dialog();
                break;
            case R.id.btn:
                // Every text field, at least one grid image, a province and city, at least one
                // type and all three single images are required before anything is uploaded.
                if (et_name.getText().toString().equals("") || et_id.getText().toString().equals("") || et_zfb.getText().toString().equals("") || et_wx.getText().toString().equals("") || et_qq.getText().toString().equals("")
                        || et_zcsf.getText().toString().equals("") || et_content.getText().toString().equals("") || imgList.size() == 0 || myprovince.equals("") || mycity.equals("")
                        || lx.size() <= 0 || scImage.equals("") || zmImage.equals("") || fmImage.equals("")) {
                    Toast.makeText(this, "请确认资料完整后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // With the deposit already recorded, the form goes straight to compress, then
                    // sendImages, then sendMyImages, then submit.
                    if (yj) {
                        //先发图,发图完之后再提交
                        lubanImageList(imgList, new WritequanziActivity.OnLubanFinishListener() {
                            @Override
                            public void finish(List<String> newimageList) {
                                sendImages(newimageList);
                            }
                        });

                    } else {
                        // Otherwise only the payment starts here; the uploads follow later from
                        // mHandler after an Alipay result, or from wxReceiver.
                        if (buy.equals("wx")) {
                            upYJUseWX();
                        } else {
                            upYJUseAL();
                        }
                    }
                }
                break;
            // Declining the deletion only refreshes the tip visibility before the confirmation
            // closes.
            case R.id.tv_no:
                check();
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                // remove holds the grid position tapped in initView; the entry is deleted from the
                // shared list and the adapter is notified so the grid redraws.
                if (remove != -1) {
                    imgList.remove(remove);
                    imgAdapter.notifyDataSetChanged();
                    check();
                }
                simpleDialog.cancel();
                break;
        }
    }

    /**
     * The tip shows only while the grid holds at least one image. The method also dismisses the
     * current photo-source dialog, which is why the grid paths in onActivityResult call it instead
     * of calling dismiss.
     */
    private void check() {
        if (imgList.size() == 0) {
            tv_tip.setVisibility(View.GONE);
        } else {
            tv_tip.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();
    }

    /**
     * Names the file img_ plus a second-resolution timestamp plus .jpg, placed in the external
     * storage root when it is mounted and otherwise in the app's external pictures directory. An
     * existing file with the same name is deleted and created again, so two captures within one
     * second share a path. An IOException is only printed, and the path is stored and returned
     * either way.
     */
    private File createImgFile() {
        File picFile;
        File picDir;
        String timeSamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgFileName = "img_" + timeSamp + ".jpg";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            picDir = Environment.getExternalStorageDirectory();
        } else {
            picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        picFile = new File(picDir, imgFileName);
        try {
            if (picFile.exists()) {
                picFile.delete();
            }
            picFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        picPath = picFile.getAbsolutePath();
        return picFile;
    }

    /**
     * Builds the photo-source bottom sheet and stores it in the dialog field, which check() and
     * onActivityResult dismiss after a photo is taken. Its three options go to the tv_one, tv_two
     * and tv_cancel branches of onClick.
     */
    private void dialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottom, null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_one = (TextView) inflate.findViewById(R.id.tv_one);
        tv_two = (TextView) inflate.findViewById(R.id.tv_two);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_title.setText("请选择图片来源");
        tv_one.setText("从相册选择");
        tv_two.setText("拍照");

        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Both branches route the new path by addNum: into the grid, or into one single slot with a
     * Glide preview. A cancelled pick or capture fails the RESULT_OK test and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Resolves the picked content Uri to a file path through the MediaStore DATA column,
            // because Luban and the uploads work on File paths.
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            // A null or empty path leaves every list and slot unchanged, and the source dialog
            // stays open.
            if (imagePath != null && !imagePath.equals("")) {
                switch (addNum) {
                    case 0:
                        imgList.add(imagePath);
                        imgAdapter.notifyDataSetChanged();
                        check();
                        break;
                    case 1:
                        scImage = imagePath;
                        Glide.with(VerifyActivity.this).load(scImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_sc);
                        dialog.dismiss();
                        break;
                    case 2:
                        zmImage = imagePath;
                        Glide.with(VerifyActivity.this).load(zmImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_zm);
                        dialog.dismiss();
                        break;
                    case 3:
                        fmImage = imagePath;
                        Glide.with(VerifyActivity.this).load(fmImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_fm);
                        dialog.dismiss();
                        break;
                }
            }
            c.close();
        }
        // Uses the path that createImgFile stored before the capture, since the camera was given
        // that file as its output.
        if (requestCode == 0 && resultCode == RESULT_OK && !picPath.equals("")) {
            switch (addNum) {
                case 0:
                    imgList.add(picPath);
                    imgAdapter.notifyDataSetChanged();
                    check();
                    break;
                case 1:
                    scImage = picPath;
                    Glide.with(VerifyActivity.this).load(scImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_sc);
                    dialog.dismiss();
                    break;
                case 2:
                    zmImage = picPath;
                    Glide.with(VerifyActivity.this).load(zmImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_zm);
                    dialog.dismiss();
                    break;
                case 3:
                    fmImage = picPath;
                    Glide.with(VerifyActivity.this).load(fmImage).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_fm);
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Reached only from a successful sendMyImages, so imgIds and myimageids hold the ids from the
     * current upload round.
     */
    private void submit() {
        RequestParams params = new RequestParams(API.Host + API.submitVerifyFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("IDNumber", et_id.getText().toString().trim());
        params.addBodyParameter("name", et_name.getText().toString().trim());
        params.addBodyParameter("alipayNumber", et_zfb.getText().toString());
        params.addBodyParameter("wx", et_wx.getText().toString().trim());
        params.addBodyParameter("qq", et_qq.getText().toString().trim());

        params.addBodyParameter("province", myprovince);
        params.addBodyParameter("city", mycity);
        // Joins the lx indices with commas in click order: lx [2, 0] gives "2,0". These are
        // positions in typelist.
        String goodTypeId = "";
        for (int i = 0; i < lx.size(); i++) {
            if (i == 0) {
                goodTypeId = goodTypeId + lx.get(i);
            } else {
                goodTypeId = goodTypeId + "," + lx.get(i);
            }
        }
        params.addBodyParameter("goodTypeId", goodTypeId);

        params.addBodyParameter("jobTitle", et_zcsf.getText().toString().trim());
        //Cer
        String ids = "";
        for (int i = 0; i < imgIds.size(); i++) {
            if (i == 0) {
                ids = imgIds.get(i);
            } else {
                ids = ids + "," + imgIds.get(i);
            }

        }
        //my
        String myids = "";
        for (int i = 0; i < myimageids.size(); i++) {
            if (i == 0) {
                myids = myimageids.get(i);
            } else {
                myids = myids + "," + myimageids.get(i);
            }
        }
        params.addBodyParameter("authentica_img_ids", myids);
        params.addBodyParameter("certificateImgIds", ids);
        params.addBodyParameter("intro", et_content.getText().toString().trim());
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A true result closes the activity. A false result keeps the form and the id
                    // lists as they are, and a new press of btn uploads everything again.
                    if (object.getBoolean("result")) {
                        Toast.makeText(VerifyActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        VerifyActivity.this.finish();
                    } else {
                        Toast.makeText(VerifyActivity.this, "信息不符合规定，请认真填写完成后重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            // Clears both id lists after a failed post; a retry refills them anyway, because each
            // upload step clears its list before adding ids.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(VerifyActivity.this, "信息不符合规定，请认真填写完成后重试", Toast.LENGTH_SHORT).show();
                //清除
                imgIds.clear();
                myimageids.clear();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends a multipart post with every file under the same "image[]" key and expects a JSON array
     * of objects with an "id" field. Those ids replace imgIds before the chain moves on to
     * sendMyImages. A parse error or network error stops the chain with a toast, so submit is
     * never reached.
     */
    private void sendImages(List<String> listpath) {
        RequestParams params = new RequestParams(API.Host + API.sendImagesFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        for (int i = 0; i < listpath.size(); i++) {
            String filePath = listpath.get(i);
            params.addBodyParameter("image[]", new File(filePath));
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    imgIds.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String imgsID = object.getString("id");
                        imgIds.add(imgsID);
                    }
                    sendMyImages();
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(VerifyActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Rebuilds the list as scImage, zmImage, fmImage in that order and uploads these paths as they
     * are, without Luban compression. On success the returned ids replace myimageids, and submit
     * runs.
     */
    private void sendMyImages() {
        myimagelist.clear();
        myimagelist.add(scImage);
        myimagelist.add(zmImage);
        myimagelist.add(fmImage);

        List<String> listpath = myimagelist;
        RequestParams params = new RequestParams(API.Host + API.sendImagesFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        for (int i = 0; i < listpath.size(); i++) {
            String filePath = listpath.get(i);
            params.addBodyParameter("image[]", new File(filePath));
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    myimageids.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String imgsID = object.getString("id");
                        myimageids.add(imgsID);
                    }
                    submit();
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(VerifyActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Clears typelist first so that a second call does not add duplicate names. With first true, a
     * success only resets the label. With first false, a success opens the same selection dialog
     * as the ll_lx branch of onClick, with the same one-to-four rule. A network error does
     * nothing, so the list stays empty and the next tap on ll_lx tries again.
     */
    private void getData(final boolean first) {
        typelist.clear();
        RequestParams params = new RequestParams(API.Host + API.getGoodTypeFunction);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        typelist.add(object.getString("name"));
                    }
                    if (first) {
                        tv_lx.setText("请选择擅长类型");
                    } else {
                        lx.clear();
                        tv_lx.setText("请选择擅长类型");
                        final String[] items = typelist.toArray(new String[typelist.size()]);
                        // The same dialog setup as in onClick: the buttons are rewired in
                        // OnShowListener so that a failed count check keeps the dialog open.
                        final AlertDialog dialog = new AlertDialog.Builder(VerifyActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("选择擅长类型")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", null)
                                .setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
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
                                }).create();

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dia) {
                                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                positive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (lx.size() > 4) {
                                            Toast.makeText(VerifyActivity.this, "最多指定4个擅长类型", Toast.LENGTH_SHORT).show();
                                        } else if (lx.size() <= 0) {
                                            Toast.makeText(VerifyActivity.this, "至少指定1个擅长类型", Toast.LENGTH_SHORT).show();
                                        } else {
                                            String text = "";
                                            for (int i = 0; i < lx.size(); i++) {
                                                if (i == 0) {
                                                    text = text + typelist.get(lx.get(i));
                                                } else {
                                                    text = text + "、" + typelist.get(lx.get(i));
                                                }
                                            }
                                            tv_lx.setText(text);
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                negative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sets yj from the "result" field and shows depositAmount as the price in tv_yj. It runs at
     * start-up and again after payment, so btn follows the latest server state.
     */
    private void getYJStatus() {
        RequestParams params = new RequestParams(API.Host + API.getYJStatus);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    yj = object.getBoolean("result");
                    String price = object.getString("depositAmount");
                    tv_yj.setText("￥ " + price + "元");

                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Registers the app id with the shared API object and fills a PayReq with the server-signed
     * fields from upYJUseWX; sendReq hands the request to WeChat, and this method receives no
     * result.
     */
    private void wechatPay(String prepayId, String partnerId, String packageValue, String noncestr, String stamp, String sign) {
        IWXAPI msgApi = App.getWXApi();
        msgApi.registerApp(API.WeiXin_APP_ID);
        PayReq request = new PayReq();
        request.appId = API.WeiXin_APP_ID;
        request.prepayId = prepayId;
        request.partnerId = partnerId;
        request.packageValue = packageValue;
        request.nonceStr = noncestr;
        request.timeStamp = stamp;
        request.sign = sign;
        msgApi.sendReq(request);
    }

    /**
     * Asks the server for a signed orderInfo string and passes it to aLiPay; a network error is
     * ignored.
     */
    private void upYJUseAL() {
        RequestParams params = new RequestParams(API.Host + API.getYJALPay);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    final String orderInfo = object.getString("orderInfo");
                    aLiPay(orderInfo);
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Copies the server's payment fields into wechatPay's parameters; the JSON key "package"
     * becomes packageValue. A network error is ignored.
     */
    private void upYJUseWX() {
        RequestParams params = new RequestParams(API.Host + API.getYJWXPay);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String noncestr = object.getString("noncestr");
                    String packagevalue = object.getString("package");
                    String partnerid = object.getString("partnerid");
                    String prepayid = object.getString("prepayid");
                    String timestamp = object.getString("timestamp");
                    String sign = object.getString("sign");
                    wechatPay(prepayid, partnerid, packagevalue, noncestr, timestamp, sign);
                } catch (JSONException e) {
                    Toast.makeText(VerifyActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and can
     * show toasts and start Luban. aLiPay posts to it from its worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles Alipay pay results posted by aLiPay with what 1; msg.obj is the map that
                // payV2 returns.
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VerifyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // After a successful payment the deposit status is reloaded and the grid
                        // images go through the same compress-and-upload chain as when btn is
                        // pressed with yj true.
                        getYJStatus();
                        lubanImageList(imgList, new WritequanziActivity.OnLubanFinishListener() {
                            @Override
                            public void finish(List<String> newlist) {
                                sendImages(newlist);
                            }
                        });

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(VerifyActivity.this, "支付确认中", Toast.LENGTH_SHORT).show();
                            lubanImageList(imgList, new WritequanziActivity.OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> newlist) {
                                    sendImages(newlist);
                                }
                            });

                        } else {
                            // 其他值为支付失败
                            Toast.makeText(VerifyActivity.this, "支付失败" + resultStatus, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Handles auth results posted with what 2 (SDK_AUTH_FLAG); it only shows a toast
                // and starts no upload.
                case 2: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(VerifyActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(VerifyActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs the compress-and-upload chain and, at the same time, reloads the deposit status. The
     * two calls run asynchronously and are not ordered against each other.
     */
    private void upImage() {
        lubanImageList(imgList, new WritequanziActivity.OnLubanFinishListener() {
            @Override
            public void finish(List<String> newimageList) {
                sendImages(newimageList);
            }
        });
        getYJStatus();
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
     * posted to mHandler as what 1 to reach the main thread.
     */
    private void aLiPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VerifyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //luban list
    private void lubanImageList(List<String> list, final WritequanziActivity.OnLubanFinishListener listener) {
        // Works on a copy so that changes to the static imgList during the asynchronous
        // compression do not move indices. The cast requires an ArrayList, which imgList is.
        final List<String> imageList = (List<String>) ((ArrayList<String>) list).clone();
        // Pre-filled with one null per input so that each result can be stored at its own index
        // whatever order the callbacks arrive in.
        final List<String> newimageList = new ArrayList<String>(Collections.<String>nCopies(list.size(), null));
        Log.d("lubanLog", "SIZE" + list.size());
        for (int i = 0; i < imageList.size(); i++) {
            File file = new File(imageList.get(i));
            // Captures the loop index for the callback, which writes the compressed path back to
            // the same position.
            final int index = i;
            Log.d("lubanLog", "old／第" + i + "个图片的大小为：" + file.length() / 1024 + "KB");
            Log.d("lubanLog", "old/第" + i + "个图片的路径为：" + imageList.get(i).toString());
            Luban.with(VerifyActivity.this).load(file).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {

                    String filepath = file.getAbsolutePath();
                    newimageList.set(index, filepath);
                    Log.e("lubanLog", "new/第" + index + "个图片的大小为：" + file.length() / 1024 + "KB");
                    Log.e("lubanLog", "new/第" + index + "个图片的路径为：" + newimageList.get(index).toString());
                    Log.e("lubanLog", newimageList.size() + "///");
                    // Fires only when no null slot remains, that is, after the last success. For
                    // example, with three images finishing in the order 2, 0, 1, the listener
                    // fires on the third callback. A failed image leaves its slot null, so the
                    // listener does not fire. An empty list starts no compression and never calls
                    // the listener.
                    if (!newimageList.contains(null)) {
                        listener.finish(newimageList);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only a toast is shown; the failed index stays null and the upload chain does
                    // not start.
                    Toast.makeText(VerifyActivity.this, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }).launch();
        }
    }

    /**
     * Callback that receives a list of paths; lubanImageList takes WritequanziActivity's listener
     * type instead of this one.
     */
    public interface OnLubanFinishListener {
        public void finish(List<String> list);
    }
}

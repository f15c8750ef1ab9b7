/*
 * Screen for writing and publishing a post: the user types text, picks up to three gallery images,
 * chooses a type from a list loaded from the server, then submits. onCreate builds the views and
 * loads the types. The send button checks the input and shows the loading overlay. With no images
 * it posts right away; otherwise it compresses every image with Luban, uploads the compressed
 * files, collects the returned ids in imgId, and then posts the text with those ids. The static
 * imgList is shared with the grid adapter, lxnum holds the chosen type, and remove holds the grid
 * position waiting for delete confirmation.
 */
package com.lanlelia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tuyenmonkey.mkloader.MKLoader;
import com.lanlelia.R;
import com.lanlelia.adapter.SelectpicGridviewAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.ArticleLX;
import com.lanlelia.widget.RadioDialog;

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

//编辑圈子
public class WritequanziActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rl_back;
    private EditText et;
    private Button btn;
    private GridView gv;
    private MKLoader ml;
    private LinearLayout ll_ml;
    /**
     * tv_tip is visible only while at least one image is selected. tv_title, tv_yes and tv_no
     * belong to the delete dialog and are bound again each time simpleDialog builds it.
     */
    private TextView tv_tip,tv_lx,tv_title,tv_yes,tv_no;
    private LinearLayout ll_lx;
    private Uri photoUri;
    private Dialog simpleDialog;
    private View inflate;
    private SelectpicGridviewAdapter imgAdapter;
    private ImageView selectpic;
    /**
     * Request code used both to launch the gallery picker and to recognise its result in
     * onActivityResult.
     */
    private static final int IMAGE=1;
    private String picPath,headurl="";
    /**
     * lxnum starts at 1, matching the first type name that getData(true) shows, and becomes
     * position+1 when a type is picked. remove is -1 when no grid item is pending deletion.
     */
    private int lxnum=1,remove=-1;//类型  临时变量记录gv位号
    /**
     * Static, so it outlives a single activity instance. The adapter holds this same list, so
     * adding or removing paths followed by notifyDataSetChanged updates the grid. onDestroy
     * empties it.
     */
    private static List<String> imgList = new ArrayList<>();//已选图片路径
    /**
     * Ids returned by the image upload, joined with commas into the post request.
     */
    private List<String> imgId=new ArrayList<>();//图片id
    /**
     * Types loaded by getData. newDialog shows their names, and a picked position maps to lxnum.
     */
    private List<ArticleLX> list=new ArrayList<>();
    private RadioDialog radioDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writequanzi);
        rl_back = ((RelativeLayout) findViewById(R.id.rl_back));
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WritequanziActivity.this.finish();
            }
        });
        initview();
        // Passing true means the first loaded type name is written into tv_lx instead of opening
        // the type dialog.
        getData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picPath = "";
        imgId.clear();
        // Emptying the static list here makes the next opening of this screen start without
        // images.
        imgList.clear();
    }

    private void check() {//是否有图片
        if (imgList.size() == 0){
            tv_tip.setVisibility(View.GONE);
        }else {
            tv_tip.setVisibility(View.VISIBLE);
        }
    }

    private void initview() {
        ll_ml = ((LinearLayout) findViewById(R.id.ll_ml));
        ml = (MKLoader) findViewById(R.id.ml);
        tv_lx = ((TextView) findViewById(R.id.tv_lx));
        ll_lx = ((LinearLayout) findViewById(R.id.ll_lx));
        et = ((EditText) findViewById(R.id.et));
        btn = (Button) findViewById(R.id.btn);
        tv_tip = ((TextView) findViewById(R.id.tv_tip));
        selectpic = (ImageView) findViewById(R.id.iv_selectpic);
        ll_lx.setOnClickListener(this);
        btn.setOnClickListener(this);
        selectpic.setOnClickListener(this);
        gv = (GridView) findViewById(R.id.gv);
        // The adapter receives the imgList reference itself, not a copy.
        imgAdapter = new SelectpicGridviewAdapter(this, imgList);
        gv.setAdapter(imgAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is kept for the tv_yes branch of onClick, which removes that
                // image after confirmation.
                remove = position;
                simpleDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked content URI to a file path by querying its MediaStore DATA column.
        // The local picPath shadows the field of the same name.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            if (cursor == null){
                return;
            }
            // The result of moveToFirst is not checked, and the path is read from the first row.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picPath = cursor.getString(columnIndex);
            // A missing or empty path is ignored, so the list and the grid stay unchanged.
            if (picPath != null && !picPath.equals("")){
                imgList.add(picPath);
                imgAdapter.notifyDataSetChanged();
                check();
            }
            cursor.close();
        }
    }

    /**
     * 把集合里的图片进行一个一个的压缩
     */
    private void lubanImageList(List<String> imageList, final OnLubanFinishListener listener) {
       // Every slot starts as null, so "no null left" is the completion test. For example, with
       // three images finishing in the order 2, 0, 1, the listener fires only after the third
       // callback fills slot 1. A failed image leaves its slot null, so finish is never called.
       final List<String> newimageList = new ArrayList<>(Collections.<String>nCopies(imageList.size(), null));
        // The shallow copy fixes the paths and indexes for this run, even if imgList changes while
        // compression is still running. The cast requires an ArrayList, which imgList is.
        final List<String> oldimageList = (List<String>) ((ArrayList<String>) imageList).clone();
        Log.d("lubanLog", "SIZE" + imageList.size());
        for (int i = 0; i < oldimageList.size(); i++) {//压缩图片
            final File file = new File(oldimageList.get(i));
            Log.d("lubanLog", "old／第" + i + "个图片的大小为：" + file.length() /	1024 + "KB");
            Log.d("lubanLog", "old/第" + i + "个图片的路径为：" + oldimageList.get(i).toString());
            // Each callback captures its own index, so results are placed by position rather than
            // by arrival order.
            final int index=i;
            Luban.with(this)
                    .load(file)                     //传人要压缩的图片
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onSuccess(File compressedFile) {
                            String newimgPath =compressedFile.getAbsolutePath();
                            // Each result is stored at its source index, so the compressed paths
                            // keep the same order as the selected images.
                            newimageList.set(index,newimgPath);
                            Log.e("lubanLog", "new/第" + index + "个图片的大小为：" + compressedFile.length() /	1024 + "KB");
                            Log.e("lubanLog", "new/第" + index + "个图片的路径为：" +newimageList.get(index).toString());
                            Log.e("lubanLog", newimageList.size()+"///");
                            // 全部压缩完成后回调
                            if(!newimageList.contains(null)){
                                listener.finish(newimageList);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(WritequanziActivity.this, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
                            ll_ml.setVisibility(View.GONE);
                        }
                    }).launch();    //启动压缩
        }

    }
    /**
     * 压缩的监听接口
     */
    public interface OnLubanFinishListener {
        /**
         * Receives the compressed paths in the same order as the selected images.
         */
        void finish(List<String> list);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.btn://发送
                // Length is checked after trimming. For example, "  abcd " trims to 4 characters
                // and is rejected.
                if (et.getText().toString().trim().length() < 5){
                    Toast.makeText(this, "内容不能少于5个字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (lxnum==-1){
                    Toast.makeText(this, "请选择圈子类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay stays up until sendQuanZi finishes, or until compression or upload
                // fails.
                ll_ml.setVisibility(View.VISIBLE);
                // With no images, the post goes out directly. Otherwise the images are compressed
                // and uploaded first, and their ids are attached to the post. Ids of an earlier,
                // failed attempt are dropped first.
                imgId.clear();
                if (imgList.size() == 0) {
                    sendQuanZi(et.getText().toString().trim());
                }else {
                    lubanImageList(imgList, new OnLubanFinishListener() {
                        @Override
                        public void finish(List<String> list) {
                            sendImage(list);
                        }
                    });
                }
                break;
            case R.id.ll_lx://类型
                // An empty list means the types are not loaded yet, for example after a failed
                // first request. Fetching with false opens the dialog once they arrive.
                if (list.size() == 0){
                    getData(false);
                }else{
                    newDialog();
                }
                break;
            case R.id.iv_selectpic:
                try {
                    // 检查是否已经赋予了权限，如果还没有赋予则去获取权限
                    String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Only the write permission is checked. When it is missing, permissions are
                    // requested with code 1 and the picker does not open on this tap; it opens on
                    // a later tap once the check passes.
                    if (ActivityCompat.checkSelfPermission(WritequanziActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WritequanziActivity.this, PERMISSIONS_STORAGE, 1);
                    } else {
                        // With three images already selected, the picker is not opened and a toast
                        // is shown instead.
                        if(imgList.size() < 3){//最多三张图片
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, IMAGE);
                        }else{
                            Toast.makeText(this, "最多三张图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_yes:
                // Removes the item at the position saved by the grid click. Cancelling, in the
                // tv_no branch, leaves the list unchanged.
                if (remove != -1){
                    imgList.remove(remove);
                    imgAdapter.notifyDataSetChanged();
                    check();
                }
                simpleDialog.cancel();
                break;
            case R.id.tv_no:
                check();
                simpleDialog.cancel();
                break;
        }
    }

    private void simpleDialog() {//图片dialog
        // A new dialog is built on every grid tap. Its yes and no views are routed to this
        // activity's onClick.
        simpleDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate= LayoutInflater.from(this).inflate(R.layout.dialog_simple,null);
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
        // Shown at the bottom at full width, raised 20 pixels from the bottom edge.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    /**
     * Posts the token, content and type number. imgIds is added only when images were uploaded,
     * for example ids "12" and "15" become "12,15".
     */
    private void sendQuanZi(String content){
        RequestParams params = new RequestParams(API.Host+API.addQuanZiFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("content",content);
        params.addBodyParameter("type",lxnum+"");
        if (imgId.size() != 0){
            String ids = "";
            for (int i=0;i<imgId.size();i++){
                if (i==0){
                    ids=imgId.get(i);
                }else{
                    ids+=","+imgId.get(i);
                }
            }
            params.addBodyParameter("imgIds",ids);
        }

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The screen closes only when "result" is true. A false result leaves the
                    // screen open with no message, and onFinished still hides the overlay.
                    boolean state = jsonObject.getBoolean("result");
                    if (state){
                        Toast.makeText(WritequanziActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
                        WritequanziActivity.this.finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(WritequanziActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(WritequanziActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() {
                ll_ml.setVisibility(View.GONE);
            }
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Adds each compressed file under the same "image[]" key. The reply must be a JSON array of
     * objects with an "id" field, and the ids are added in reply order.
     */
    private void sendImage(List<String> imageList){
        RequestParams params = new RequestParams(API.Host+API.sendImagesFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        for (int i=0;i<imageList.size();i++){
            String filePath = imageList.get(i);
            File file = new File(filePath);
            params.addBodyParameter("image[]",file);
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        imgId.add(id);
                    }
                    // Chains to the post request. The overlay stays visible until that request
                    // finishes.
                    sendQuanZi(et.getText().toString().trim());
                } catch (JSONException e) {
                    Toast.makeText(WritequanziActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    ll_ml.setVisibility(View.GONE);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(WritequanziActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                ll_ml.setVisibility(View.GONE);
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    private void newDialog() {//类型dialog
        // This local list of names shadows the field list of types.
        final List<String> list = new ArrayList<>();

        for (int i=0;i<this.list.size();i++){
            list.add(this.list.get(i).name);
        }

        radioDialog = new RadioDialog(this, list);
        radioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        radioDialog.setOnRadioItemClickListener(new RadioDialog.OnRadioItemClickListener() {
            @Override
            public void onItemClick(int position) {
                tv_lx.setText(list.get(position));
                // The type number is the display position plus one, so the first shown type is 1.
                // The server's "Id" value is not used here.
                lxnum = position+1;
                radioDialog.cancel();
            }
        });
        radioDialog.show();
    }

    private void getData(final boolean transition) {
        // Clearing before the request leaves the list empty while loading, so tapping the type row
        // during a fetch starts another fetch.
        list.clear();
        RequestParams params = new RequestParams(API.Host+API.getCircleType);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ArticleLX articleLX = new ArticleLX();
                            articleLX.id = jsonObject.getString("Id");
                            articleLX.name = jsonObject.getString("type");
                            list.add(articleLX);
                        }
                        // Writing list.get(0) into tv_lx keeps the label in line with lxnum's
                        // starting value of 1. An empty reply array throws here, and the generic
                        // catch only prints it.
                        if (transition){
                            tv_lx.setText(list.get(0).name);
                        }else{
                            newDialog();
                        }
                } catch (JSONException e) {
                    Toast.makeText(WritequanziActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(WritequanziActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
        });
    }

}

/*
 * Lists the user's entries, reloading page 1 from the server on every onResume, and the existing
 * comment on isDiary selects which kind is fetched. Tapping a row opens it by id. The adapter's
 * callback either opens the edit form or stores the row position and shows a bottom confirmation
 * dialog. Confirming posts a delete for that row's id and removes the row locally once the reply
 * parses. Adding an entry is only allowed when the user's audit status is exactly the approved
 * value. list is the one object the adapter was built over, so reloads and deletes change it in
 * place.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.adapter.ArticleAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 日记界面
 */
public class RiJiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout ll_back, ll_add;
    private ListView lv;
    private ArticleAdapter adapter;
    /**
     * Must stay the same object the adapter was given; getData and delete modify it in place and
     * then notify the adapter.
     */
    private List<Article> list = new ArrayList<>();
    private TextView tv_title, tv_yes, tv_no;
    private Dialog simpleDialog;
    private View inflate;
    /**
     * Position of the row awaiting delete confirmation, or -1 when none; set by the adapter
     * callback and read when tv_yes is tapped.
     */
    private int deleteNum = -1;
    /** 1 lists diaries; ArticleActivity sets 0 for articles. Passed on to the add form. */
    protected int isDiary = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riji);
        initView();
        registListener();
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        lv = (ListView) findViewById(R.id.lv);

        // Built once over list, so later changes only need notifyDataSetChanged.
        adapter = new ArticleAdapter(this, list);
        lv.setAdapter(adapter);
        adapter.setOnArticleClickListener(new ArticleAdapter.OnArticleClickListener() {
            @Override
            public void onArticleClick(int position, String ctype) {
                // Only "bj" opens the edit form; any other ctype value is treated as a delete
                // request.
                if (ctype.equals("bj")) { //修改
                    Intent intent = new Intent();
                    intent.setClass(RiJiActivity.this, ChangeRiJiActivity.class);
                    intent.putExtra("article", list.get(position));
                    // On return, onResume reloads page 1, so edits show up without reading the
                    // result here.
                    startActivityForResult(intent, 1);
                } else { //删除
                    deleteNum = position;
                    simpleDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_add:
                // The audit status must equal the approved string exactly; the unaudited value and
                // any other value both get the same refusal toast.
                if (DataSource.getInstance().getUser().audit.equals("未审核")) {
                    Toast.makeText(this, "请审核通过后再试", Toast.LENGTH_SHORT).show();
                } else if (DataSource.getInstance().getUser().audit.equals("已审核")) {
                    intent.setClass(this, AddRiJiActivity.class);
                    // Passes isDiary on so the add form knows which kind of entry it creates.
                    intent.putExtra("isDiary", isDiary);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请审核通过后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            // tv_no and tv_yes belong to the dialog; simpleDialog registers this activity as their
            // click listener.
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                // The stored position is turned into an id only now, when the user confirms.
                if (deleteNum != -1) { //删除日记
                    delete(list.get(deleteNum).id);
                }
                simpleDialog.cancel();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position indexes list directly, and only the entry's id is passed to the
        // detail screen.
        Article article = list.get(i);

        Intent intent = new Intent();
        intent.putExtra("id", article.id);
        intent.setClass(this, ArticlePageActivity.class);
        startActivity(intent);
    }

    /**
     * 询问是否删除
     */
    private void simpleDialog() {
        // A new dialog and view are built on each delete request, replacing the previous
        // references in these fields.
        simpleDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_simple, null);

        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        tv_title.setText("删除后无法恢复，确认要删除？");

        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);

        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        // Anchors the dialog to the bottom, lifted 20 px, at full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    /**
     * 删除
     */
    private void delete(final int newsID) {
        // The entry id is appended to the endpoint path, while the token goes in the POST body.
        RequestParams params = new RequestParams(API.Host + API.deleteWenZhangFunction + newsID);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // The row is removed by its id, as a reload may have replaced the list since.
                    // The body only has to parse as a JSON object.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).id == newsID) {
                            list.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Cleared only after a parseable reply; onError does nothing, so a failed
                    // delete leaves the row and deleteNum unchanged without a toast.
                    deleteNum = -1;
                } catch (JSONException e) {
                    Toast.makeText(RiJiActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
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

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * 获取日记
     */
    private void getData(int page) {
        // The list is emptied only when the reply arrives, so overlapping reloads do not both
        // append. The success, parse-failure and error paths each notify the adapter afterwards.
        RequestParams params = new RequestParams(API.Host + API.getWenZhangZJFunction);
        // Needs a logged-in user in DataSource for the token; isDiary and page are sent as
        // strings.
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("isDiary", isDiary + "");
        params.addBodyParameter("page", page + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    // Cleared only after the array parses. If a later item fails to parse, the
                    // catch keeps the items added so far.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Every item must have img_ids, cover_img_id with a url, name, content,
                        // id, article_classify_id and is_private; any missing key throws and ends
                        // the loop.
                        JSONArray iarr = obj.getJSONArray("img_ids");  //多张图片
                        JSONObject img_id = obj.getJSONObject("cover_img_id");  //单张图片
                        List<String> li = new ArrayList<>();
                        List<String> iname = new ArrayList<>();

                        Article article = new Article();
                        article.title = obj.getString("name");
                        article.content = obj.getString("content");
                        article.id = obj.getInt("id");
                        article.img = img_id.getString("url");
                        article.lx = obj.getInt("article_classify_id");
                        article.isprivate = obj.getInt("is_private");

                        // imgId and imgList are filled in step, so index j of each belongs to the
                        // same image.
                        for (int j = 0; j < iarr.length(); j++) {
                            JSONObject imgobj = iarr.getJSONObject(j);
                            iname.add(imgobj.getString("id"));
                            li.add(imgobj.getString("url"));
                        }
                        article.imgList = li;
                        article.imgId = iname;

                        list.add(article);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(RiJiActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                adapter.notifyDataSetChanged();
                Toast.makeText(RiJiActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, including after the add and edit
        // forms, so the list always shows page 1 fresh.
        getData(1);
    }
}

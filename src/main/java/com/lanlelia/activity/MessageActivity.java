/*
 * Lists the signed-in user's messages and opens one on tap. The adapter is created once over list.
 * Each onResume calls getMessage, which posts the user's token from DataSource, rebuilds list from
 * the JSON array reply and notifies the adapter. Tapping a row passes that Message to
 * MessagePageActivity.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.adapter.MessageAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Message;
import com.lanlelia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout ll_back;
    private MyListView lv;
    private List<Message> list = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        registListener();
        // The adapter is given list itself; getMessage refills that list in place and then calls
        // notifyDataSetChanged.
        adapter = new MessageAdapter(MessageActivity.this, list);
        lv.setAdapter(adapter);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv = (MyListView) findViewById(R.id.lv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the list on first show and each time the user comes back,
        // e.g. from MessagePageActivity.
        getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, MessagePageActivity.class);
        // putExtra with an object needs Message to be Serializable or Parcelable.
        intent.putExtra("message", list.get(position));
        startActivity(intent);
    }

    private void getMessage() {
        RequestParams params = new RequestParams(API.Host + API.getMessage);
        // Requires a logged-in user; LoginActivity stored this token.
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                try {
                    // If the reply is not a JSON array, parsing fails here before the clear, so
                    // the previous messages stay on screen.
                    JSONArray array = new JSONArray(result);
                    // Clears old entries only now, so that repeated resumes do not duplicate messages.
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        JSONObject messageJson = jsonObject.getJSONObject("message");
                        Message message = new Message();
                        // Each entry supplies is_read, create_time and message_id, and its nested
                        // message object supplies title and content; a missing key throws and ends
                        // the loop.
                        message.is_read = jsonObject.getBoolean("is_read");
                        message.time = jsonObject.getString("create_time");
                        message.id = jsonObject.getString("message_id");
                        message.name = messageJson.getString("message_title");
                        message.content = messageJson.getString("message_content");
                        list.add(message);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Entries parsed before the failure stay: if the second entry lacks message,
                    // the list shows only the first.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MessageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MessageActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
}

/*
 * Shows one circle post passed in through the launching Intent, loads its comments and the current
 * user's like state from the server, and lets the user like the post, comment on it, open a
 * private chat with a commenter, or share it to WeChat chat, WeChat moments, QZone or Weibo.
 * onCreate fills the header views from the Circle, then starts getData and getLike, whose xUtils
 * callbacks later update plList, the like views and the counters. Every share choice first posts
 * addTranspond and then hands off to the chosen SDK. Weibo results come back through onNewIntent,
 * and QQ results through onActivityResult into the single MyIUiListener; both paths dismiss the
 * share dialog held in myDialog.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanlelia.R;
import com.lanlelia.adapter.CircleImageAdapter;
import com.lanlelia.adapter.CirclePLAdapter;
import com.lanlelia.api.API;
import com.lanlelia.app.App;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Circle;
import com.lanlelia.model.PingLun;
import com.lanlelia.widget.CircleImageView;
import com.lanlelia.widget.MyDialog;
import com.lanlelia.widget.MyGridView;
import com.lanlelia.widget.MyListView;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles clicks for the five clickable layouts itself, and receives Weibo share outcomes as the
 * WbShareCallback passed to doResultIntent.
 */
public class CirclePageActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
	private LinearLayout ll_back, ll_zf, ll_like, ll_bq, ll_fs;
	private CircleImageView iv_avatar;
	private TextView tv_name, tv_time, tv_content, tv_likenum, tv_plnum;
	private ImageView iv_like, iv_sex;
	/**
	 * Read from the "circle" extra in onCreate; the like and forward callbacks increment counters
	 * on this same object.
	 */
	private Circle circle;
	/**
	 * The empty initial list is replaced in onCreate by circle.imglist, so the grid adapter is
	 * built on the post's own list.
	 */
	private List<String> imgList = new ArrayList<>();
	/**
	 * Shared with plAdapter: getData clears and refills it, sendPL appends to it, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<PingLun> plList = new ArrayList<>();
	private CircleImageAdapter imgAdapter;
	private CirclePLAdapter plAdapter;
	/**
	 * Whether the current user has liked the post, set only by getLike and changeLike responses;
	 * it stays false until getLike answers, so an early tap still sends changeLike.
	 */
	private boolean zan = false;
	private MyGridView gv;
	private MyListView lv;
	private EditText et_pl;
	// 分享QQ要用到的变量
	private Tencent mTencent;
	private MyIUiListener mIUiListener;
	/**
	 * Kept as a field because the Runnable posted in shareToQZone reads it after that method
	 * returns.
	 */
	private Bundle params;
	/**
	 * A new dialog is created on every share tap; the WeChat, Weibo and QQ result paths all
	 * dismiss whichever dialog this field holds at that moment.
	 */
	private MyDialog myDialog;
	// 分享微博需要用到的变量
	private WbShareHandler shareHandler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlepage);
		initView();
		registListener();
		// The listener is created before any share can start, so onActivityResult and shareToQZone
		// always pass the same instance.
		mTencent = App.getTencent();
		mIUiListener = new MyIUiListener();
		// The launching Intent must carry a Circle under this key; the lines below dereference it
		// with no null check.
		circle = (Circle) getIntent().getSerializableExtra("circle");
		tv_likenum.setText(circle.like + "人点赞");
		tv_name.setText(circle.name);
		tv_content.setText(circle.content);
		tv_time.setText(circle.time);
		// Only an exact match with the male literal picks the first icon; any other gender value
		// gets the second.
		if (circle.sex.equals("男"))
			iv_sex.setImageResource(R.mipmap.qz_nan);
		else
			iv_sex.setImageResource(R.mipmap.qz_nv);
		// An empty avatar URL falls back to the launcher icon; otherwise Glide decodes it as a
		// Bitmap, caches it on disk, and the SimpleTarget sets the bitmap on the view once it is
		// ready.
		if (circle.avatar.equals(""))
			iv_avatar.setImageResource(R.mipmap.ic_launcher);
		else
			Glide.with(this).load(circle.avatar).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
					iv_avatar.setImageBitmap(resource);
				}
			});
		imgList = circle.imglist;
		imgAdapter = new CircleImageAdapter(this, imgList);
		gv.setAdapter(imgAdapter);

		// Both requests are asynchronous, so the comment list and the like state may arrive in
		// either order.
		getData(circle.id);
		getLike(circle.id);
		// 初始化微博的分享
		WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
		// The handler must be created and registered here because onNewIntent and shareToWeibo
		// both use it.
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the Intent that comes back from the Weibo client to the share handler, which then
		// calls one of the onWbShare methods on this activity.
		shareHandler.doResultIntent(intent, this);
	}

	/**
	 * Must run after initView, because it dereferences the layouts that initView looks up.
	 */
	private void registListener() {
		ll_back.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		ll_zf.setOnClickListener(this);
		ll_bq.setOnClickListener(this);
		ll_fs.setOnClickListener(this);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_likenum = (TextView) findViewById(R.id.tv_likenum);
		tv_plnum = (TextView) findViewById(R.id.tv_plnum);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_zf = (LinearLayout) findViewById(R.id.ll_zf);
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		ll_bq = (LinearLayout) findViewById(R.id.ll_bq);
		ll_fs = (LinearLayout) findViewById(R.id.ll_fs);
		et_pl = (EditText) findViewById(R.id.et_pl);
		gv = (MyGridView) findViewById(R.id.gv);
		lv = (MyListView) findViewById(R.id.lv);
		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		// The adapter is bound to plList once here; later code mutates that list and only notifies
		// the adapter.
		plAdapter = new CirclePLAdapter(CirclePageActivity.this, plList);
		lv.setAdapter(plAdapter);
		plAdapter.setOnItemTalkClickListener(new CirclePLAdapter.OnItemTalkClickListener() {
			@Override
			public void onTalkClick(int position) {
				PingLun pl = plList.get(position);
				// The chat target id joins user type and user id with an underscore, for example
				// type 2 and id "15" give "2_15", and the commenter's name is passed as the chat
				// title.
				RongIM.getInstance().startPrivateChat(CirclePageActivity.this, pl.usertype + "_" + pl.userid, pl.name);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_back:
				this.finish();
				break;
			case R.id.ll_like:
				// A like already known from the server is refused locally with a toast and sends
				// no request.
				if (zan)
					Toast.makeText(this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
				else
					changeLike(circle.id);
				break;
			case R.id.ll_zf:
				// Dialog choices 0 to 3 map to WeChat chat, WeChat moments, QZone and Weibo in
				// that order.
				myDialog = new MyDialog(this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setOnMyDialogClickListener(new MyDialog.OnMyDialogClickListener() {
					@Override
					public void onMyDialogClick(int which) {
						switch (which) {
							case 0:
								// The forward is posted to the server before the share is sent,
								// independent of whether the share later succeeds.
								addTranspond(circle.id);
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = "http://share.example/#/circle-info?id=" + circle.id;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = circle.name + "的圈子详情";
								msg.description = circle.content;
								// The logo is scaled to 120 by 120 and PNG-encoded into the
								// thumbnail; bmpToByteArray recycles the scaled copy afterwards.
								Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
								msg.thumbData = bmpToByteArray(thumbBmp, true);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneSession;
								req.transaction = "hy";
								// The dialog is dismissed only when the WeChat API accepts the
								// request; if sendReq returns false it stays open.
								if (App.getWXApi().sendReq(req))
									myDialog.dismiss();
								break;
							case 1:
								addTranspond(circle.id);
								WXWebpageObject webpage1 = new WXWebpageObject();
								webpage1.webpageUrl = "http://share.example/#/circle-info?id=" + circle.id;
								WXMediaMessage msg1 = new WXMediaMessage(webpage1);
								msg1.title = circle.name + "的圈子详情";
								msg1.description = circle.content;
								Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
								Bitmap thumbBmp1 = Bitmap.createScaledBitmap(thumb1, 120, 120, true);
								msg1.thumbData = bmpToByteArray(thumbBmp1, true);
								SendMessageToWX.Req req1 = new SendMessageToWX.Req();
								req1.transaction = buildTransaction("webpage");
								req1.message = msg1;
								// Same message as the chat case; only the scene differs, sending
								// it to the moments timeline.
								req1.scene = SendMessageToWX.Req.WXSceneTimeline;
								req1.transaction = "pyq";
								if (App.getWXApi().sendReq(req1))
									myDialog.dismiss();
								break;
							case 2:
								addTranspond(circle.id);
								shareToQZone();
								break;
							case 3:
								addTranspond(circle.id);
								shareToWeibo();
								break;
						}
					}
				});
				myDialog.show();
				break;
			case R.id.ll_fs:
				// Whitespace-only input is rejected the same as empty input, and the text that
				// gets sent is the trimmed version.
				if ("".equals(et_pl.getText().toString().trim()))
					Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
				else
					sendPL(et_pl.getText().toString().trim(), circle.id);
				break;
		}
	}

	/**
	 * Compresses the bitmap to PNG, where the quality argument is ignored, so the bytes are
	 * lossless. When needRecycle is true the bitmap is recycled right after compression, so the
	 * caller must not draw it again. A failure while closing the stream is only printed, because
	 * the bytes have already been copied into result.
	 */
	public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, for example "webpage" and 123 give
		// "webpage123"; a null type yields just the number.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void getData(String cirId) {
		// Clearing before the request means a failed load leaves the list empty, which the error
		// branch reports as zero comments.
		plList.clear();
		RequestParams params = new RequestParams(API.Host + API.getQuanZiPLFunction + cirId);
		x.http().get(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					// Expects a JSON array of comments, each with a nested user object holding
					// avatar_img; a missing key anywhere stops the loop and shows the data-error
					// toast.
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						JSONObject user = object.getJSONObject("user");
						JSONObject avatar_img = user.getJSONObject("avatar_img");
						PingLun pl = new PingLun();
						pl.time = object.getString("create_time");
						pl.content = object.getString("content");
						pl.usertype = object.getInt("user_type");
						pl.userid = object.getString("user_id");
						pl.avatar = avatar_img.getString("url");
						pl.name = user.getString("name");
						pl.sex = user.getString("gender");
						plList.add(pl);
					}
					plAdapter.notifyDataSetChanged();
					// The count comes from the list size, so three parsed comments display as "3
					// 评论".
					tv_plnum.setText(plList.size() + " 评论");
				} catch (JSONException e) {
					Toast.makeText(CirclePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// plList was already cleared in getData, so this refresh shows an empty list to
				// match the zero count.
				plAdapter.notifyDataSetChanged();
				tv_plnum.setText("0 评论");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void sendPL(String content, String cirId) {
		RequestParams params = new RequestParams(API.Host + API.addQuanZiPLFunction + cirId);
		params.addBodyParameter("content", content);
		// Uses the logged-in user's token from DataSource, so a user must be present before a
		// comment is sent.
		params.addBodyParameter("token", DataSource.getInstance().getUser().token);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					PingLun pl = new PingLun();
					pl.time = object.getString("create_time");
					pl.content = object.getString("content");
					pl.usertype = object.getInt("user_type");
					pl.userid = object.getString("user_id");
					// Avatar and name are taken from the local user rather than from the response,
					// which is read only for the comment fields above.
					pl.avatar = DataSource.getInstance().getUser().avatar;
					pl.name = DataSource.getInstance().getUser().name;
					// The new comment goes at the end of the list, and the input is cleared only
					// on success, so on failure the typed text stays.
					plList.add(pl);
					plAdapter.notifyDataSetChanged();
					tv_plnum.setText(plList.size() + " 评论");
					Toast.makeText(CirclePageActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
					et_pl.setText("");
				} catch (JSONException e) {
					Toast.makeText(CirclePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(CirclePageActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
	 * Asks the server whether this user has liked the post; a true "result" sets zan and the liked
	 * styling, and false resets both.
	 */
	private void getLike(String cirId) {
		RequestParams params = new RequestParams(API.Host + API.getLikeFunction + cirId);
		params.addBodyParameter("token", DataSource.getInstance().getUser().token);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("result")) {
						zan = true;
						tv_likenum.setTextColor(getResources().getColor(R.color.cheng));
						ll_like.setBackgroundResource(R.drawable.like_background_ture);
						iv_like.setImageResource(R.mipmap.qz_like);
					} else {
						zan = false;
						tv_likenum.setTextColor(getResources().getColor(R.color.unselected));
						ll_like.setBackgroundResource(R.drawable.like_background);
						iv_like.setImageResource(R.mipmap.qz_unlike);
					}
				} catch (JSONException e) {
					Toast.makeText(CirclePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network errors are ignored here, leaving zan false and the unliked styling in place.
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
	 * Only a true "result" changes anything: it sets the liked styling and bumps the local count,
	 * for example 5 becomes "6人点赞". A false result leaves zan and the count untouched.
	 */
	private void changeLike(String cirId) {
		RequestParams params = new RequestParams(API.Host + API.changeLikeFunction + cirId);
		params.addBodyParameter("token", DataSource.getInstance().getUser().token);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("result")) {
						zan = true;
						tv_likenum.setTextColor(getResources().getColor(R.color.cheng));
						ll_like.setBackgroundResource(R.drawable.like_background_ture);
						iv_like.setImageResource(R.mipmap.qz_like);
						circle.like++;
						tv_likenum.setText(circle.like + "人点赞");
					}
				} catch (JSONException e) {
					Toast.makeText(CirclePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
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
		});
	}

	/**
	 * Records one forward for the post; on a true "result" only the in-memory circle.forward is
	 * incremented, and this screen does not display it.
	 */
	private void addTranspond(String cirId) {
		RequestParams params = new RequestParams(API.Host + API.addTranspondFunction + cirId);
		params.addBodyParameter("token", DataSource.getInstance().getUser().token);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("result")) {
						circle.forward++;
						Toast.makeText(CirclePageActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(CirclePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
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
		});
	}

	private void shareToQZone() {
		params = new Bundle();
		// 图文分享
		params.putInt("req_type", 1);
		params.putString("title", circle.name + "的圈子详情");
		params.putString("summary", circle.content);
		params.putString("targetUrl", "http://share.example/#/circle-info?id=" + circle.id);
		// The cast requires circle.imglist to be an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<String> imglist = (ArrayList<String>) circle.imglist;
		params.putStringArrayList("imageUrl", imglist);
		// The QQ call is posted to the main looper, so it runs after the current dialog click
		// handler returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(CirclePageActivity.this, params, mIUiListener);
			}
		});
	}

	/**
	 * Builds a web-page message with a fresh GUID and a thumbnail from resources; the outcome
	 * arrives later through onNewIntent and the onWbShare callbacks.
	 */
	private void shareToWeibo() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = circle.name + "的圈子详情";
		mediaObject.description = "来自想好再分手Android客户端";
		mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.weibo));
		mediaObject.actionUrl = "http://share.example/#/circle-info?id=" + circle.id;
		mediaObject.defaultText = circle.name + "的圈子详情";
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = mediaObject;
		shareHandler.shareMessage(weiboMessage, false);
	}

	@Override
	public void onWbShareSuccess() {
		// Each Weibo outcome dismisses the share dialog, which onClick created before the share
		// began.
		myDialog.dismiss();
		Toast.makeText(this, "分享微博成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWbShareCancel() {
		myDialog.dismiss();
		Toast.makeText(this, "分享微博取消", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWbShareFail() {
		myDialog.dismiss();
		Toast.makeText(this, "分享微博失败", Toast.LENGTH_SHORT).show();
	}

	// QQ分享回调
	class MyIUiListener implements IUiListener {
		/**
		 * The single listener shared by shareToQZone and onActivityResult; every outcome dismisses
		 * the share dialog.
		 */
		@Override
		public void onComplete(Object response) {
			myDialog.dismiss();
			Toast.makeText(CirclePageActivity.this, "分享空间成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError uiError) {
			myDialog.dismiss();
			Toast.makeText(CirclePageActivity.this, "分享空间失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			// A cancelled QZone share only closes the dialog and shows no toast.
			myDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is offered to the QQ SDK first; for the specific request and
		// result codes checked below, the data is also passed to handleResultData with the same
		// listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
		// QQ SDK 分享请求的结果码
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
				Tencent.handleResultData(data, mIUiListener);
			}
		}
	}
}

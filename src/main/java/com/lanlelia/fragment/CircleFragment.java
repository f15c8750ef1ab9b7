/*
 * Shows one paged feed of circle posts in a pull-to-refresh list, with the feed chosen by
 * thisfragment before the view is built. getData fetches the current page over HTTP, parses the
 * JSON array into Circle rows in the shared list that the adapter displays, and closes whichever
 * refresh or load-more spinner is active. Pull-down resets page to 1 and load-more raises it,
 * while failed or empty later pages roll page back so the same page is asked for again. Opening or
 * writing a post is allowed only for a user whose audit status is "已审核", and the last opened row
 * is remembered so its counters can be bumped in place.
 */
package com.lanlelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanlelia.R;
import com.lanlelia.Untils.DynamicTimeFormat;
import com.lanlelia.activity.CirclePageActivity;
import com.lanlelia.activity.WritequanziActivity;
import com.lanlelia.adapter.CircleAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Circle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CircleFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener{
	/**
	 * Root view inflated in onCreateView; initView looks up every child through it, so it must be
	 * set first.
	 */
	private View v;
	private LinearLayout ll_add;
	private ListView lv;
	private CircleAdapter adapter;
	/**
	 * The adapter is given this same instance, so rows are changed here and then shown with
	 * notifyDataSetChanged.
	 */
	private List<Circle> list = new ArrayList<Circle>();
	private RefreshLayout mRefreshLayout;
	private ClassicsHeader mClassicsHeader;
	private ClassicsFooter mClassicsFooter;
	/**
	 * Position of the last row opened in the detail screen; while it is -1 the counter methods do
	 * nothing.
	 */
	private int num=-1;
	/**
	 * One-based page number sent with each request; raised by load-more and lowered again when
	 * that page fails or comes back empty.
	 */
	private int page=1;
	/**
	 * False while a request is in flight; set true again in onFinished and when the add button
	 * leads to the write screen.
	 */
	private boolean refresh=true;

	//标识当前页面是
	//0-兴趣圈
	//1-最近
	//2-排行
	//3-发现
	public int thisfragment=0;
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	v = inflater.inflate(R.layout.fragment_circle, container, false);
		initView();
		page=1;
		getData();
		return v;
    }
	private void initView() {
		ll_add= (LinearLayout) v.findViewById(R.id.ll_add);
		lv= (ListView) v.findViewById(R.id.lv);
		ll_add.setOnClickListener(this);
		lv.setOnItemClickListener(this);
		
		adapter=new CircleAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		adapter.setOnItemButtonClickListener(new CircleAdapter.OnItemButtonClickListener() {
			
			@Override
			public void onButtonClick(int position, String s) {
			}
		});
		
		
		mRefreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
   
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            		page=1;
            		getData();
            }

        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            		page++;
        			getData();
            }
        });

        // A random offset below 604,800,000 ms, so the header's last-update time lands somewhere
        // in the past seven days.
        int rand = new Random().nextInt(7*24*60*60*1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - rand));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mClassicsHeader.setArrowResource(R.mipmap.arrow);
        mClassicsFooter = (ClassicsFooter) mRefreshLayout.getRefreshFooter();
        mClassicsFooter.setArrowResource(R.mipmap.arrow);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the status "已审核" opens the post; "未审核" and any other value get the same toast.
		if(DataSource.getInstance().getUser().audit.equals("未审核")){
			Toast.makeText(getActivity(), "请审核通过后查看详情", Toast.LENGTH_SHORT).show();
		}else if(DataSource.getInstance().getUser().audit.equals("已审核")){
			// Remembered so addZan, addZhuanFa and addPingLun later update this same row.
			num=position;
			Circle c=list.get(position);
			Intent intent=new Intent();
			intent.setClass(getActivity(), CirclePageActivity.class);
			// The whole Circle travels as an extra, which compiles only because Circle is
			// Serializable or Parcelable.
			intent.putExtra("circle",c);
			startActivity(intent);
		}else {
			Toast.makeText(getActivity(), "请审核通过后查看详情", Toast.LENGTH_SHORT).show();
		}

		
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_add:
			if(DataSource.getInstance().getUser().audit.equals("未审核")){
				Toast.makeText(getActivity(), "请审核通过后再试", Toast.LENGTH_SHORT).show();
			}else if(DataSource.getInstance().getUser().audit.equals("已审核")){
				refresh=true;
				intent.setClass(getActivity(), WritequanziActivity.class);
				startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "请审核通过后再试", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
		
	}
	
	/**
	 * On page 1 the list is cleared when the reply is here, right before its rows are added. The
	 * ListView stays disabled until onFinished.
	 */
	private void getData(){
		refresh=false;
		// Blocks row taps while rows may be cleared and rebuilt; onFinished re-enables the list
		// after success or error.
		lv.setEnabled(false);
		RequestParams params;
		// Values 0 to 2 each pick their own endpoint; 3 and any other value fall through to the
		// last one.
		if(thisfragment==0){//兴趣圈
			params = new RequestParams(API.Host+API.getXQQQuanZiFunction);
		}else if(thisfragment==1){//最近
			params = new RequestParams(API.Host+API.getZJQuanZiFunction);
		}else if(thisfragment==2){//排行
			params = new RequestParams(API.Host+API.getPHQuanZiFunction);
		}else {//发现
			params = new RequestParams(API.Host+API.getSJQuanZiFunction);
		}
		params.addBodyParameter("page", page+"");
	    
		x.http().get(params,new org.xutils.common.Callback.CacheCallback<String>() {
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Ends whichever spinner started the request, so the layout does not stay stuck
				// loading. A failed later page is asked for again on the next load-more.
				if (mRefreshLayout.isLoading()) {
					mRefreshLayout.finishLoadmore();
				}
				// Example: load-more moves page from 2 to 3, the request fails, page returns to 2,
				// and the next load-more asks for 3 again; page 1 is never lowered.
				if (page > 1)
					page--;
				if (mRefreshLayout.isRefreshing()) {
					mRefreshLayout.finishRefresh();
				}
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray json = new JSONArray(result);
					// Clearing only after the reply parses as an array keeps the old rows when a
					// refresh returns malformed text; if a later row fails, rows added before it
					// stay.
					if(page==1)
						list.clear();
					for (int i = 0; i < json.length(); i++) {
						JSONObject object = json.getJSONObject(i);
						String id = object.getString("id");
						JSONObject obj_user = object.getJSONObject("user");
						JSONObject obj_avatar_img = obj_user
								.getJSONObject("avatar_img");
						JSONArray img_ids = object.getJSONArray("img_ids");
						Circle circle = new Circle();
						circle.id = id;
						circle.name = obj_user.getString("name");
						circle.avatar = obj_avatar_img.getString("url");
						circle.content = object.getString("content");
						circle.time = object.getString("create_time");
						circle.type = object.getString("type");
						circle.like=object.getInt("like_number");
						circle.forward=object.getInt("transpond_number");
						circle.sex=obj_user.getString("gender");
						List<String> imglist=new ArrayList<>();
						// Every entry is read as an object, but only the first three URLs are
						// kept; a malformed fourth entry still throws and stops the page.
						for(int j=0;j<img_ids.length();j++) {
							JSONObject temp = img_ids.getJSONObject(j);
							if(j<3) {
								imglist.add(temp.getString("url"));
							}
						}
						circle.imglist=imglist;
						circle.comment=object.getInt("comment_total");

						list.add(circle);
					}

					// An empty later page is asked for again on the next load-more.
					if (page > 1 && json.length() == 0)
						page--;
					if (mRefreshLayout.isLoading()) {
						mRefreshLayout.finishLoadmore();
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.finishRefresh();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					if (mRefreshLayout.isLoading()) {
						mRefreshLayout.finishLoadmore();
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.finishRefresh();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					if (mRefreshLayout.isLoading()) {
						mRefreshLayout.finishLoadmore();
					}
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.finishRefresh();
					}
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				// Runs after either onSuccess or onError, so the list is unlocked on both paths.
				lv.setEnabled(true);
				refresh=true;
			}

			@Override
			public boolean onCache(String result) {
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(refresh){
			if(thisfragment==0){
				
			}else if(thisfragment==1){
				
			}else if(thisfragment==2){
				
			}
		}
	}
    /**
     * Adds one like to the last opened row and redraws; like the two methods below, it changes
     * only the local copy.
     */
    public void addZan(){
    	if(num!=-1){
    		Circle c=list.get(num);
    		c.like+=1;
    		list.set(num, c);
    		adapter.notifyDataSetChanged();
    	}
    }
    public void addZhuanFa(){
    	if(num!=-1){
    		Circle c=list.get(num);
    		c.forward+=1;
    		list.set(num, c);
    		adapter.notifyDataSetChanged();
    	}
    }
    public void addPingLun(){
    	if(num!=-1){
    		Circle c=list.get(num);
    		c.comment+=1;
    		list.set(num, c);
    		adapter.notifyDataSetChanged();
    	}
    }
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(refresh){
				if(thisfragment==0){

				}else if(thisfragment==1){

				}else if(thisfragment==2){

				}
			}
		}
	}
	
}

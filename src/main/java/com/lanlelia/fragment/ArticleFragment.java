/*
 * Shows one category of articles as a paged ListView with pull-to-refresh and load-more, and opens
 * ArticlePageActivity with the tapped article's id. The owner must set thisfragment before the
 * view is created, because initView resolves the endpoint once through getApi and then loads page
 * 1. The page field is shared by the two refresh listeners and the HTTP callback. Refresh resets
 * it to 1 and load-more adds 1. The callback clears the list only for a successful page-1 reply,
 * and steps page back when a later page is empty or fails.
 */
package com.lanlelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lanlelia.activity.ArticlePageActivity;
import com.lanlelia.adapter.LookArticleAdapter;
import com.lanlelia.api.API;
import com.lanlelia.model.Article;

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

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView lv;
    private View v;
    /**
     * The adapter holds this same list object, so rows appear only after the list is changed and
     * notifyDataSetChanged is called.
     */
    public List<Article> list=new ArrayList<>();
    private LookArticleAdapter adapter;
    private String api="";
    private int page=1;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    /**
     * Zero selects the recent-articles path. Any other value is appended as a number, so 3 gives
     * Host plus article/classify/3.
     */
    public int thisfragment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.fragment_lookarticle,container,false);
        initView();
        return v;
    }
    public void getApi(){
        if(thisfragment==0){
            api= API.Host+ API.getWenZhangFunction;
        }else {
            api= API.Host+ API.getWenZhangFLFunction+thisfragment;
        }
    }
    private void initView(){
        lv = (ListView) v.findViewById(R.id.lv);
        adapter=new LookArticleAdapter(getActivity(),list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        mRefreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page=1;
                getdata();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page+=1;
                getdata();
            }
        });

        //随机设置上次更新时间（一周以内）
        Random random = new Random();
        // 604800000 milliseconds is 7 × 24 × 3600 × 1000, which is one week. The header's
        // last-update time therefore lands at a random moment in the past week.
        int i = random.nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) (mRefreshLayout.getRefreshHeader());
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // Each setTimeFormat call replaces the previous format, so this dynamic format is the one
        // the header shows.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mClassicsHeader.setArrowResource(R.mipmap.arrow);

        mClassicsFooter = (ClassicsFooter) mRefreshLayout.getRefreshFooter();
        mClassicsFooter.setArrowResource(R.mipmap.arrow);
        // getApi must run before getdata, because getdata reads api when it builds the request.
        getApi();
        page=1;
        getdata();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the index into list, matching the order the
        // adapter was given.
        Article article= list.get(position);
        Intent intent=new Intent();
        intent.putExtra("id", article.id);
        intent.setClass(getActivity(), ArticlePageActivity.class);
        startActivity(intent);
    }

    private void getdata(){
        RequestParams rp = new RequestParams(api);
        // Page numbers start at 1 and are sent as a string under the key page.
        rp.addBodyParameter("page",""+page);

        x.http().get(rp, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply must be a top-level JSON array. Anything else, or an entry missing
                    // one of the keys read below, throws JSONException and lands in the catch.
                    JSONArray arr= new JSONArray(result);
                    // Page 1 replaces the rows only when its reply is here.
                    if(page==1){
                        list.clear();
                    }
                    for (int i=0;i<arr.length();i++){
                        JSONObject obe= arr.getJSONObject(i);
                        Article aet=new Article();
                        aet.title=obe.getString("name");
                        aet.content=obe.getString("content");
                        aet.id=obe.getInt("id");
                        aet.isprivate=obe.getInt("is_private");
                        aet.lx=obe.getInt("article_classify_id");

                        // cover_img_id is read as an object that holds the url. If one entry fails
                        // here, the entries before it in the same reply are already in the list
                        // and stay there.
                        aet.img=obe.getJSONObject("cover_img_id").getString("url");
                        list.add(aet);
                    }
                    adapter.notifyDataSetChanged();

                    if(page==1){
                        mRefreshLayout.finishRefresh();
                    }else {
                        mRefreshLayout.finishLoadmore();
                        // An empty later page is asked for again on the next load-more.
                        if(arr.length()==0){
                            page-=1;
                        }
                    }
                } catch (JSONException e) {
                    // Rows added before the bad entry are still shown, because the adapter is
                    // refreshed here too.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getContext(),"数据异常！",Toast.LENGTH_SHORT).show();

                    if(page==1){
                        mRefreshLayout.finishRefresh();
                    }else {
                        mRefreshLayout.finishLoadmore();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                adapter.notifyDataSetChanged();

                if(page==1){
                    mRefreshLayout.finishRefresh();
                }else {
                    mRefreshLayout.finishLoadmore();
                    // The failed page is asked for again on the next load-more.
                    page-=1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if(page==1){
                    mRefreshLayout.finishRefresh();
                }else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }

}

/*
 * Shows the signed-in user's home dashboard: an avatar, name, up to four specialty labels,
 * follower and review-rate figures, order counts and income, plus tiles that open the management
 * screens. onCreateView inflates the layout, and initView binds the views and registers this
 * fragment as the click listener for the tiles, so onClick dispatches by view id. Each onResume
 * re-reads the user held by DataSource and refreshes the labels. getHomeData then posts the user's
 * token to the server and writes the returned figures into the text views.
 */
package com.lanlelia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.activity.ArticleActivity;
import com.lanlelia.activity.FinanceActivity;
import com.lanlelia.activity.LookArticleActivity;
import com.lanlelia.activity.MyInfoActivity;
import com.lanlelia.activity.OrderActivity;
import com.lanlelia.activity.PingJiaActivity;
import com.lanlelia.activity.ProductActivity;
import com.lanlelia.activity.RiJiActivity;
import com.lanlelia.activity.VerifyActivity;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.User;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each LinearLayout here that gets this fragment as click listener maps to one case in
     * onClick; ll_ly2 to ll_ly4 instead wrap the optional second to fourth specialty labels and
     * are only shown or hidden.
     */
    private LinearLayout ll_ddgl;
    private LinearLayout ll_cpgl;
    private LinearLayout ll_wzgl;
    private LinearLayout ll_cwgl;
    private LinearLayout ll_xlwz;
    private LinearLayout ll_myinfo;
    private LinearLayout ll_pjgl;
    private LinearLayout ll_djd;
    private LinearLayout ll_dzx;
    private LinearLayout ll_sr;
    private ImageView iv_mine;
    private TextView tv_name;
    private LinearLayout ll_ly2;
    private LinearLayout ll_ly3;
    private LinearLayout ll_ly4;
    private LinearLayout ll_rjgl;

    /**
     * Filled from two sources: tv_ly to tv_ly4 from the user's sclx fields in onResume, the rest
     * from the server reply in getHomeData.
     */
    private TextView tv_ly;
    private TextView tv_ly2;
    private TextView tv_ly3;
    private TextView tv_ly4;
    private TextView tv_sc;
    private TextView tv_dp;
    private TextView tv_djd;
    private TextView tv_dzx;
    private TextView tv_sr;

    /**
     * Kept so initView can look up children after onCreateView inflates the layout.
     */
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        initView();
        return rootView;
    }

    private void initView() {

        ll_ly2 = (LinearLayout) rootView.findViewById(R.id.ll_ly2);
        ll_ly3 = (LinearLayout) rootView.findViewById(R.id.ll_ly3);
        ll_ly4 = (LinearLayout) rootView.findViewById(R.id.ll_ly4);

        ll_rjgl = (LinearLayout) rootView.findViewById(R.id.ll_rjgl);

        ll_djd = (LinearLayout) rootView.findViewById(R.id.ll_djd);
        ll_dzx = (LinearLayout) rootView.findViewById(R.id.ll_dzx);
        ll_sr = (LinearLayout) rootView.findViewById(R.id.ll_sr);

        ll_xlwz = (LinearLayout) rootView.findViewById(R.id.ll_xlwz);
        ll_ddgl = (LinearLayout) rootView.findViewById(R.id.ll_ddgl);
        ll_cpgl = (LinearLayout) rootView.findViewById(R.id.ll_cpgl);
        ll_wzgl = (LinearLayout) rootView.findViewById(R.id.ll_wzgl);
        ll_cwgl = (LinearLayout) rootView.findViewById(R.id.ll_cwgl);
        ll_myinfo = (LinearLayout) rootView.findViewById(R.id.ll_myinfo);
        ll_pjgl = (LinearLayout) rootView.findViewById(R.id.ll_pjgl);

        iv_mine = (ImageView) rootView.findViewById(R.id.iv_mine);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_ly = (TextView) rootView.findViewById(R.id.tv_ly);
        tv_ly2 = (TextView) rootView.findViewById(R.id.tv_ly2);

        tv_ly3 = (TextView) rootView.findViewById(R.id.tv_ly3);
        tv_ly4 = (TextView) rootView.findViewById(R.id.tv_ly4);

        tv_sc = (TextView) rootView.findViewById(R.id.tv_sc);
        tv_dp = (TextView) rootView.findViewById(R.id.tv_dp);

        tv_djd = (TextView) rootView.findViewById(R.id.tv_djd);
        tv_dzx = (TextView) rootView.findViewById(R.id.tv_dzx);

        tv_sr = (TextView) rootView.findViewById(R.id.tv_sr);

        // ll_ly2 to ll_ly4 get no listener, so tapping a specialty label does nothing; a tile
        // registered here also needs a matching case in onClick, since the switch has no default.
        ll_ddgl.setOnClickListener(this);
        ll_cpgl.setOnClickListener(this);
        ll_wzgl.setOnClickListener(this);
        ll_cwgl.setOnClickListener(this);
        ll_xlwz.setOnClickListener(this);

        ll_djd.setOnClickListener(this);
        ll_dzx.setOnClickListener(this);
        ll_sr.setOnClickListener(this);
        ll_myinfo.setOnClickListener(this);
        ll_pjgl.setOnClickListener(this);
        ll_rjgl.setOnClickListener(this);

        // Loads the avatar URL from the stored user, crops it to a circle and caches the image on
        // disk; onResume loads it again so a changed avatar is picked up.
        Glide.with(this).load(DataSource.getInstance().getUser().avatar).bitmapTransform(new CropCircleTransformation(getActivity())).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_mine);

    }

    @Override
    public void onClick(View view) {
        // One Intent is made per click and only given a target class inside the case that uses it;
        // a click on an unlisted id falls through the switch and the intent is dropped.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.ll_xlwz:
                intent.setClass(getActivity(), LookArticleActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_ddgl:
                intent.setClass(getActivity(), OrderActivity.class);
                // The three order tiles all open OrderActivity and differ only in the "page"
                // extra: "qb" here, "djd" and "dzx" below.
                intent.putExtra("page","qb");
                startActivity(intent);
                break;
            case R.id.ll_rjgl:
                intent.setClass(getActivity(), RiJiActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cpgl:
                intent.setClass(getActivity(), ProductActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wzgl:
                intent.setClass(getActivity(), ArticleActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cwgl:
                // Finance is gated on the user's audit status: the exact value "已审核" opens
                // FinanceActivity, an empty value does nothing, and any other value shows a toast
                // and opens VerifyActivity instead. The income tile below repeats the same
                // three-way check.
                if (DataSource.getInstance().getUser().audit.equals("已审核")) {
                    intent.setClass(getActivity(), FinanceActivity.class);
                    startActivity(intent);
                } else if (DataSource.getInstance().getUser().audit.equals("")) {

                } else {
                    Toast.makeText(getActivity(), "请先提交审核信息", Toast.LENGTH_SHORT).show();
                    intent.setClass(getActivity(), VerifyActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_myinfo:

                // Unlike the finance tiles, any other audit value opens nothing here; the tap is
                // simply ignored.
                if (DataSource.getInstance().getUser().audit.equals("已审核")) {
                    intent.setClass(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_pjgl:
                intent.setClass(getActivity(), PingJiaActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_djd:
                intent.setClass(getActivity(), OrderActivity.class);
                intent.putExtra("page","djd");
                startActivity(intent);
                break;
            case R.id.ll_dzx:
                intent.setClass(getActivity(), OrderActivity.class);
                intent.putExtra("page","dzx");
                startActivity(intent);
                break;
            case R.id.ll_sr:

                if (DataSource.getInstance().getUser().audit.equals("已审核")) {
                    intent.setClass(getActivity(), FinanceActivity.class);
                    startActivity(intent);
                } else if (DataSource.getInstance().getUser().audit.equals("")) {

                } else {
                    Toast.makeText(getActivity(), "请先提交审核信息", Toast.LENGTH_SHORT).show();
                    intent.setClass(getActivity(), VerifyActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous, so the label refresh below finishes first and the figures
        // arrive later in onSuccess.
        getHomeData();
        Glide.with(this).load(DataSource.getInstance().getUser().avatar).bitmapTransform(new CropCircleTransformation(getActivity())).into(iv_mine);
        User user = DataSource.getInstance().getUser();
        tv_name.setText(user.name);
        // An empty first specialty keeps whatever tv_ly already shows instead of hiding the row.
        // Rows two to four are explicitly shown or hidden on every resume, so a label cleared
        // since the last resume disappears. Example: sclx2 "" and sclx3 "A" hides ll_ly2 and shows
        // ll_ly3 with "A".
        if (!user.sclx.equals("")) {
            tv_ly.setText(user.sclx);
        }

        if (user.sclx2.equals("")) {
            ll_ly2.setVisibility(View.GONE);
        } else {
            ll_ly2.setVisibility(View.VISIBLE);
            tv_ly2.setText(user.sclx2);
        }

        if (user.sclx3.equals("")) {
            ll_ly3.setVisibility(View.GONE);
        } else {
            ll_ly3.setVisibility(View.VISIBLE);

            tv_ly3.setText(user.sclx3);
        }
        if (user.sclx4.equals("")) {
            ll_ly4.setVisibility(View.GONE);
        } else {
            ll_ly4.setVisibility(View.VISIBLE);

            tv_ly4.setText(user.sclx4);
        }
    }

    private void getHomeData() {

        // The endpoint is API.Host followed by the function path; the token goes as a form body
        // parameter of the POST.
        RequestParams params = new RequestParams(API.Host + API.getHomeDataFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached response in place of the
                // network result, so the figures come from the server.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Expected reply: an object with focus_total.total, comment_rate,
                    // account_paid_number, complete and total_money. Example: comment_rate 95.5
                    // gives "点评率 95.5%", and total_money 1200 shows as "1200.0" because it is read
                    // as a double.
                    JSONObject json = new JSONObject(result);

                    JSONObject focus_total = json.getJSONObject("focus_total");

                    tv_sc.setText("粉丝数 " + focus_total.getInt("total"));

                    tv_dp.setText("点评率 " + json.getDouble("comment_rate") + "%");

                    tv_djd.setText(json.getInt("account_paid_number") + "");

                    tv_dzx.setText(json.getInt("complete") + "");

                    tv_sr.setText(json.getDouble("total_money") + "");


                } catch (JSONException e) {
                    // A missing key or wrong type lands here and shows a toast; text views set
                    // before the failing key keep their new values, later ones keep the old ones.
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Network errors, cancellation and completion are ignored, so on failure the previous
            // figures stay on screen with no message.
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

}

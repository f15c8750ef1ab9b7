/*
 * Loads orders from the server into a pull-to-refresh list, filtered by the status in
 * thisfragment, and lets the user act on each row. getData posts the token, page and status, turns
 * each JSON element into an Order, and either replaces or appends rows before stopping the refresh
 * or load-more spinner. Row buttons reported by the adapter record the row in itemNum, then open
 * another activity or show a bottom confirmation dialog whose yes button calls delayTime or
 * finishOrder. The isRefresh flag is cleared while a list request runs. Resume, un-hide and a
 * finished completion reload page 1 only while it is set.
 */
package com.lanlelia.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanlelia.R;
import com.lanlelia.Untils.DynamicTimeFormat;
import com.lanlelia.activity.OrderPageActivity;
import com.lanlelia.activity.RefundActivity;
import com.lanlelia.activity.UpOrderActivity;
import com.lanlelia.adapter.OrderAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Order;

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

//订单页面
public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view through it.
     */
    private View v;
    private ListView lv;
    /**
     * Backing list shared with OrderAdapter. getData changes it in place and then notifies the
     * adapter, and the click handlers index into it by row position.
     */
    private List<Order> list = new ArrayList<>();
    private OrderAdapter adapter;
    private boolean registed = false;
    private Dialog simpleDialog;
    private View inflate;
    private TextView tv_title, tv_yes, tv_no;
    /**
     * Starts at -1, so the yes button sends nothing until a 'qr' or 'ys' row button sets it.
     */
    private int thisDialog = -1;
    /**
     * 1-based page number sent to the server. Refresh resets it to 1 and load-more raises it; an
     * empty or failed later page lowers it back.
     */
    private int page = 1;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private ClassicsFooter mClassicsFooter;
    /**
     * Sent as the status filter of every list request.
     */
    public int thisfragment;
    /**
     * Row index of the last adapter button press. It stays -1 until one happens, and the yes
     * button checks it before sending any request.
     */
    private int itemNum = -1;
    /**
     * True while no list request is in flight. getData clears it and the request's onFinished sets
     * it again, so resume, un-hide and order completion skip reloading during a load.
     */
    private boolean isRefresh = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because onCreateView returns the view for the framework to
        // add.
        v = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        registed = true;
        return v;
    }

    private void initView() {
        lv = (ListView) v.findViewById(R.id.lv);
        // The adapter holds this same list instance, so later clear and add calls show up after
        // notifyDataSetChanged.
        adapter = new OrderAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        adapter.setOnOrderClickListener(new OrderAdapter.OnOrderClickListener() {
            @Override
            public void OnOrderClick(int pos, String string) {
                // Stored before branching, because the dialog text, the yes handler and the 'tk'
                // branch all read the row through itemNum.
                itemNum = pos;
                if (string.equals("djd")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UpOrderActivity.class);
                    intent.putExtra("order", list.get(pos));
                    // Started through the host activity, so its result with request code 0 goes to
                    // the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(intent, 0);
                } else if (string.equals("qr")) {
                    // thisDialog picks the dialog's purpose: 1 for "qr", 0 for "ys". Only 0 fills
                    // in the title; confirming sends the delay request for 0 and completes the
                    // order for 1.
                    thisDialog = 1;
                    simpleDialog();
                } else if (string.equals("ys")) {
                    thisDialog = 0;
                    simpleDialog();
                } else if (string.equals("tk")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RefundActivity.class);
                    // 'tk' opens the refund page, passing the same row's Order under the key
                    // 'order'.
                    intent.putExtra("order", list.get(itemNum));
                    startActivity(intent);
                }
            }
        });

        mRefreshLayout = (RefreshLayout) v.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down always fetches page 1, whose reply replaces the list.
                page = 1;
                getData(thisfragment);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances before fetching so the request asks for the next page. getData's
                // callbacks undo this when that page is empty or fails.
                page++;
                getData(thisfragment);
                mRefreshLayout.finishLoadmore();
            }
        });
        Random mRandom = new Random();
        // Up to one week in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in an int.
        int randomTime = mRandom.nextInt(1000 * 60 * 60 * 24 * 7);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // The header's last-update time becomes a random moment within the past week.
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - randomTime));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mClassicsHeader.setSpinnerStyle(SpinnerStyle.Translate);
        mClassicsHeader.setArrowResource(R.mipmap.arrow);
        mClassicsFooter = (ClassicsFooter) mRefreshLayout.getRefreshFooter();
        mClassicsFooter.setArrowResource(R.mipmap.arrow);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment is shown again and no list request is already running.
        if (!hidden && isRefresh) {
            page = 1;
            getData(thisfragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1 unless a list request is still running.
        if (isRefresh) {
            page = 1;
            getData(thisfragment);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, so the tapped row's Order is passed to
        // the detail page under the key 'order'.
        Order order = list.get(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderPageActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void simpleDialog() {
        // A new dialog and view are built on every call, so the title always reflects the current
        // itemNum.
        simpleDialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_simple, null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_yes = (TextView) inflate.findViewById(R.id.tv_yes);
        tv_no = (TextView) inflate.findViewById(R.id.tv_no);
        if (thisDialog == 0) {
            // The delay minutes come from the row stored in itemNum.
            tv_title.setText("用户申请延时" + list.get(itemNum).ystime + "分钟，请您确认。");
        }
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        tv_no.setOnClickListener(this);
        tv_yes.setOnClickListener(this);
        //将布局设置给Dialog
        simpleDialog.setContentView(inflate);
        Window dialogWindow = simpleDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, y lifts the dialog 20 pixels above the screen's bottom edge, and
        // MATCH_PARENT makes it span the screen width.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        simpleDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                simpleDialog.cancel();
                break;
            case R.id.tv_yes:
                // Confirming sends the delay request for the delay dialog and the completion for
                // the confirm dialog, once a row is selected. Both buttons close the dialog.
                if (thisDialog == 0 && itemNum != -1) {
                    delayTime();
                } else if (thisDialog == 1 && itemNum != -1) {
                    finishOrder();
                }
                simpleDialog.cancel();
                break;
        }
    }

    private void getData(int progress) {
        isRefresh = false;
        // Posts the user's token, the current page and the status to the order list endpoint. The
        // reply must be a JSON array of order objects.
        RequestParams params = new RequestParams(API.Host + API.getOrderListFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("status", progress + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    // Page 1 empties the list only when its reply is here, so the response
                    // replaces the rows. Any later page appends to the existing rows.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObject = array.getJSONObject(i);
                        // cover_img must be an object; its url becomes the row image.
                        JSONObject jImg = jObject.getJSONObject("cover_img");
                        Order order = new Order();
                        order.orderid = jObject.getString("id");
                        order.ordernumber = jObject.getString("order_no");
                        order.title = jObject.getString("name");
                        order.yhname = jObject.getString("user_general_name");
                        order.zjname = jObject.getString("user_specialist_name");
                        order.xdtime = jObject.getString("create_time");
                        // order_receiving_time arrives as seconds in a string, and '0' shows 暂未接单
                        // instead of a time.
                        order.jdtime = jObject.getString("order_receiving_time");
                        order.ystime = jObject.getInt("delayed");
                        if (order.jdtime.equals("0")) {
                            order.jdtime = "暂未接单";
                        } else {
                            // Appending '000' turns seconds into milliseconds; for example
                            // '1500000000' becomes 1500000000000L before formatting.
                            order.jdtime = getDateToString(Long.valueOf(order.jdtime + "000"), "yyyy-MM-dd HH:mm:ss");
                        }
                        order.fktime = jObject.getString("pay_time");
                        if (order.fktime.equals("0")) {
                            order.fktime = "暂未付款";
                        } else {
                            order.fktime = getDateToString(Long.valueOf(order.fktime + "000"), "yyyy-MM-dd HH:mm:ss");
                        }
                        // The formatted value is compared with the epoch as shown in a zone eight
                        // hours ahead of UTC, using a 12-hour hour field. A match displays 未设置.
                        long time = Long.valueOf(jObject.getString("appointment_time") + "000");
                        if (getDateToString(time, "yyyy-MM-dd hh:mm:ss").equals("1970-01-01 08:00:00")) {
                            order.yytime = "未设置";
                        } else {
                            order.yytime = getDateToString(time, "yyyy-MM-dd HH:mm:ss");
                        }
                        order.state = jObject.getInt("status");
                        order.money = jObject.getDouble("payment_amount");
                        order.yhid = jObject.getInt("user_general_id");
                        order.img = jImg.getString("url");
                        // Status 3 adds the refund state, and status 4 adds the evaluation, refund
                        // and complaint states. Other statuses leave these fields at their
                        // defaults.
                        if (order.state == 3) {
                            order.refund_status = jObject.getInt("refund_status");
                        }
                        if (order.state == 4) {
                            order.evaluation_status = jObject.getInt("evaluation_status");
                            order.refund_status = jObject.getInt("refund_status");
                            order.complaint_status = jObject.getInt("complaint_status");
                        }
                        list.add(order);
                    }
                    adapter.notifyDataSetChanged();
                    // Stops whichever spinner started this request: refresh for page 1, load-more
                    // otherwise.
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadmore();
                        // An empty later page is asked for again on the next load-more.
                        if (array.length() == 0) {
                            page--;
                        }
                    }
                } catch (JSONException e) {
                    // Rows parsed before the bad element stay in the list. On page 1 the earlier
                    // rows were already cleared.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadmore();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    // Other exceptions, such as a NumberFormatException from Long.valueOf on a
                    // non-numeric time, are only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed page 1 keeps the previous rows, since clearing happens only on success.
                if (page == 1) {
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadmore();
                    // The failed page is asked for again on the next load-more.
                    page--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so later reloads are allowed again.
                isRefresh = true;
            }

            @Override
            public boolean onCache(String s) {
                // Returning false ignores any cached reply, so onSuccess receives the network
                // result.
                return false;
            }
        });
    }

    /**
     * 将时间戳按格式转换成 string
     */
    public static String getDateToString(long timeStamp, String format) {
        // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any date, in
        // the default time zone and locale.
        Date d = new java.sql.Date(timeStamp);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(d);
    }

    private void delayTime() {
        RequestParams params = new RequestParams(API.Host + API.delayTimeFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // Identifies the order by the row saved in itemNum when its button was pressed.
        params.addBodyParameter("id", list.get(itemNum).orderid);
        // Sent as the literal text 'true'.
        params.addBodyParameter("bool", "true");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The reply is parsed only to check that it is a JSON object. Its fields are
                    // not read and the list is not reloaded.
                    JSONObject object = new JSONObject(s);
                    Toast.makeText(getActivity(), "成功延时" + list.get(itemNum).ystime + "分钟", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the list stays as it is.
                Toast.makeText(getActivity(), "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }


            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    private void finishOrder() {
        RequestParams params = new RequestParams(API.Host + API.finishOrderFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("id", list.get(itemNum).orderid);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // As with the delay request, the reply only has to parse as a JSON object.
                    JSONObject object = new JSONObject(s);
                    Toast.makeText(getActivity(), "确认成功", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // When the completion request ends, page 1 is reloaded to show the new status,
                // unless a list request is already running.
                if (isRefresh) {
                    page = 1;
                    getData(thisfragment);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }
}

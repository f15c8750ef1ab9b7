/*
 * Binds a list of Order records to list rows, inflating the adapter_order layout once per row and
 * reusing it through a ViewHolder kept as the view's tag. getView fills the fixed fields and loads
 * the order image with Glide. It then resets the action area and picks labels, button styles and
 * visibility from order.state, and for states 3 and 4 also from refund_status, evaluation_status
 * and complaint_status. Some branches attach click handlers that pass the row position and a short
 * type code to the listener given to setOnOrderClickListener, so the host decides what each action
 * does.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.model.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so a caller that changes this list must call
     * notifyDataSetChanged for the rows to update.
     */
    private List<Order> list;

    public OrderAdapter(Context context, List<Order> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an order when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is final so the anonymous click handlers below can capture it; each handler
        // reports the position the row had when it was bound.
        final Order order = list.get(position);
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached; otherwise the holder cached on the recycled view is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.ll_btn1 = convertView.findViewById(R.id.ll_btn1);
            holder.ll_btn2 = convertView.findViewById(R.id.ll_btn2);
            holder.ll_btn3 = convertView.findViewById(R.id.ll_btn3);
            //out
            holder.ll_out1 = convertView.findViewById(R.id.ll_out1);
            holder.ll_out2 = convertView.findViewById(R.id.ll_out2);
            holder.ll_out3 = convertView.findViewById(R.id.ll_out3);
            holder.tv_btn1 = convertView.findViewById(R.id.tv_btn1);
            holder.tv_btn2 = convertView.findViewById(R.id.tv_btn2);
            holder.tv_btn3 = convertView.findViewById(R.id.tv_btn3);
            holder.iv = convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(order.yhname);
        holder.tv_title.setText(order.title);
        holder.tv_time.setText("预约时间: " + order.yytime);
        holder.tv_money.setText("￥" + order.money);
        // Glide replaces any pending load on a recycled ImageView, so a late image for the row's
        // earlier order does not land here; DiskCacheStrategy.ALL keeps both the source and the
        // resized bitmap on disk.
        Glide.with(context).load(order.img).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv);
        // Reset the listeners, visibility, the status label and ll_btn1 to the layout's defaults
        // before the switch, because a recycled row may still carry them from another order.
        holder.ll_out1.setOnClickListener(null);
        holder.ll_out2.setOnClickListener(null);
        holder.ll_out2.setVisibility(View.GONE);
        holder.ll_out3.setVisibility(View.GONE);
        holder.ll_btn1.setVisibility(View.VISIBLE);
        holder.tv_state.setText("");
        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
        holder.tv_btn1.setText("查看");
        holder.tv_btn1.setTextColor(Color.BLACK);
        // States other than 1 to 4 keep the defaults just set: empty status, gray 查看 button and no
        // click handlers. Example: state 4 with evaluation_status 2, complaint_status 2 and
        // refund_status 3 shows 订单完成, hides ll_btn1, and shows ll_out2 with 投诉中 and ll_out3 with
        // 退款成功.
        switch (order.state) {
            case 1:
                holder.tv_state.setText("待接单");
                holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_blue);
                holder.tv_btn1.setText("待接单");
                holder.tv_btn1.setTextColor(ContextCompat.getColor(context, R.color.bluebackground));

                // Each handler calls the listener with no null check, so setOnOrderClickListener
                // must run before a clickable row is tapped.
                holder.ll_out1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOrderClickListener.OnOrderClick(position, "djd");
                    }
                });
                break;
            case 2:
                holder.tv_state.setText("待用户付款");
                holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                holder.tv_btn1.setText("待付款");
                holder.tv_btn1.setTextColor(Color.BLACK);
                break;
            case 3:
                // Within state 3, only refund_status 1, 2 and 9 change the row; 0 and 3 to 8 leave
                // the defaults.
                switch (order.refund_status) {
                    case 0:
                        break;
                    case 1:
                        holder.tv_state.setText("待确认");
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn1.setText("等待确认");
                        holder.ll_out2.setVisibility(View.GONE);
                        holder.ll_btn2.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn2.setText("延时");
                        holder.ll_out2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOrderClickListener.OnOrderClick(position, "ys");
                            }
                        });
                        break;
                    case 2:
                        holder.tv_state.setText("退款中");
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_blue);
                        holder.tv_btn1.setText("退款详情");
                        holder.tv_btn1.setTextColor(ContextCompat.getColor(context, R.color.bluebackground));
                        holder.ll_out1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOrderClickListener.OnOrderClick(position, "tk");
                            }
                        });
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                        break;
                    case 9:
                        holder.tv_state.setText("待确认");
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn1.setText("等待确认");
                        // Unlike refund_status 1, this case makes ll_out2 visible, so the "ys"
                        // handler attached below can be reached by a tap.
                        holder.ll_out2.setVisibility(View.VISIBLE);
                        holder.ll_btn2.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn2.setText("申请延时中");
                        holder.ll_out2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOrderClickListener.OnOrderClick(position, "ys");
                            }
                        });
                        break;
                }
                break;
            case 4:
                holder.tv_state.setText("订单完成");
                // Values 2 and 3 render the same 已评价 label; 0 and any unlisted value keep the gray
                // 查看 default.
                switch (order.evaluation_status) {
                    case 0:
                        break;
                    case 1:
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn1.setText("待评价");
                        holder.tv_btn1.setTextColor(Color.BLACK);
                        break;
                    case 2:
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn1.setText("已评价");
                        holder.tv_btn1.setTextColor(Color.BLACK);
                        break;
                    case 3:
                        holder.ll_btn1.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn1.setText("已评价");
                        holder.tv_btn1.setTextColor(Color.BLACK);
                        break;
                }
                // ll_out2 and ll_out3 become visible only in branches that also set their text, so
                // text left on tv_btn2 or tv_btn3 by a recycled row never shows.
                switch (order.complaint_status) {
                    case 0:
                        break;
                    case 1:
                        holder.ll_out2.setVisibility(View.GONE);
                        holder.ll_btn2.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn2.setText("未投诉");
                        break;
                    case 2:
                        holder.ll_out2.setVisibility(View.VISIBLE);
                        holder.ll_btn2.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn2.setText("投诉中");
                        break;
                    case 3:
                        holder.ll_out2.setVisibility(View.VISIBLE);
                        holder.ll_btn2.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn2.setText("投诉已受理");
                        break;
                }
                // Runs after the evaluation switch, so for refund_status 2 to 5 hiding ll_btn1
                // overrides any evaluation label set above and the refund text in ll_out3 is shown
                // instead; the reset before the outer switch makes ll_btn1 visible again on the
                // next bind.
                switch (order.refund_status) {
                    case 0:
                        break;
                    case 1:
                        holder.ll_out3.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.ll_out3.setVisibility(View.VISIBLE);
                        holder.ll_btn3.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn3.setText("退款中");
                        holder.ll_btn1.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.ll_out3.setVisibility(View.VISIBLE);
                        holder.ll_btn3.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn3.setText("退款成功");
                        holder.ll_btn1.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.ll_out3.setVisibility(View.VISIBLE);
                        holder.ll_btn3.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn3.setText("退款成功");
                        holder.ll_btn1.setVisibility(View.GONE);
                        break;
                    case 5:
                        holder.ll_out3.setVisibility(View.VISIBLE);
                        holder.ll_btn3.setBackgroundResource(R.drawable.layout_background_gray);
                        holder.tv_btn3.setText("退款失败");
                        holder.ll_btn1.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is inflated; listeners go on the
     * ll_out views, backgrounds on the ll_btn views and labels on the tv_btn views.
     */
    class ViewHolder {
        TextView tv_name, tv_title, tv_time, tv_money, tv_state;
        TextView tv_btn1, tv_btn2, tv_btn3;
        ImageView iv;
        LinearLayout ll_btn1, ll_btn2, ll_btn3;
        LinearLayout ll_out1, ll_out2, ll_out3;
    }

    /**
     * Null until setOnOrderClickListener is called; handlers read it only when clicked, so setting
     * it after rows are bound still takes effect.
     */
    private OnOrderClickListener onOrderClickListener;

    public void setOnOrderClickListener(OnOrderClickListener onOrderClickListener) {
        this.onOrderClickListener = onOrderClickListener;
    }

    /**
     * type is "djd" from a state 1 row, "ys" from the ll_out2 action in state 3 with refund_status
     * 1 or 9, and "tk" from state 3 with refund_status 2.
     */
    public interface OnOrderClickListener {
        void OnOrderClick(int position, String type);
    }
}

/*
 * Binds a list of OrderInfo orders into RecyclerView rows. Each row shows the shop name, a total
 * with its shipping fee, a status label, up to two action buttons, and a nested MyListView of the
 * order's goods fed by ChildOrderAdapter. The order's status string ("1" to "4") picks the label
 * and the button texts at bind time. The click handlers test the same status again at tap time to
 * choose what to do: open the pay, refund or detail screen, show a SubmitDialog, or dial the shop.
 * The context passed in must be a MyOrderActivity, because the dialog paths cast it to read the
 * screen size.
 */
package com.daldanex.ui.activity.shopping.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.ui.activity.shopping.ExitMoneySingleActivity;
import com.daldanex.ui.activity.shopping.MyListView;
import com.daldanex.ui.activity.shopping.MyOrderActivity;
import com.daldanex.ui.activity.shopping.OrderDeatailActivity;
import com.daldanex.ui.activity.shopping.PayOrderActivity;
import com.daldanex.ui.activity.shopping.dialog.SubmitDialog;
import com.daldanex.ui.activity.shopping.moudle.OrderInfo;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.utils.PermissionUtils;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

    /**
     * Holds the orders shown, one row each. It is kept by reference, so setList swaps it and
     * triggers a full rebind.
     */
    private List<OrderInfo> list;
    private Context mContext;
    public MyOrderAdapter(Context mContext, List<OrderInfo> list){
        this.mContext=mContext;
        this.list=list;
    }

    /**
     * Replaces the backing list and redraws every row through notifyDataSetChanged. The new list
     * must not be null, since getItemCount calls size on it.
     */
    public void setList(List<OrderInfo> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from act_order_adapter_view and wrapped in MyViewHolder, so its
        // child views are looked up only once.
        MyViewHolder holder=new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.act_order_adapter_view,null));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // info is final so the click listeners below read this row's order when tapped, not when
        // bound.
        final OrderInfo info=list.get(position);
        // A new ChildOrderAdapter is built on every bind, so the nested list shows the goods of
        // the order now in this row and not those of a recycled one.
        ChildOrderAdapter childAdaper=new ChildOrderAdapter(mContext,info.goodsList);
        holder.childListView.setAdapter(childAdaper);
        holder.tvName.setText(info.shop_name);
        // Both fields are joined as they are, with no number formatting. For example, amount
        // "99.00" and shipping_fee "10" give 合计：¥99.00（含运费¥10）.
        holder.tvTotalPrice.setText("合计：¥"+info.amount+"（含运费¥"+info.shipping_fee+"）");
        // status must be non-null, because equals is called on it. The branches set text,
        // visibility, background, colour and enabled state explicitly, because a recycled holder
        // keeps what a previous order's bind left on it.
        if(info.status.equals("1")){
            holder.tvStatus.setText("等待买家付款");
            holder.tvRight.setText("付款");
            holder.tvLeft.setText("取消订单");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);
            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);
        }else if(info.status.equals("2")){
            holder.tvStatus.setText("买家已付款");
            // For paid orders the right button follows support_status. Values "0" and "4" leave it
            // as an active red refund button. Values "1", "2", "3" and "5" turn it into a
            // disabled, transparent label with back_red text.
            if(info.support_status.equals("0")||info.support_status.equals("4")){
                holder.tvRight.setText("退款");
                holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.tvRight.setFocusable(true);
                holder.tvRight.setEnabled(true);
            }else if(info.support_status.equals("1")){
                holder.tvRight.setText("退款申请中");
                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            }else if(info.support_status.equals("2")){
                holder.tvRight.setText("同意申请退款");
                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            }else if(info.support_status.equals("3")){
                holder.tvRight.setText("申请被驳回");
                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            }else if(info.support_status.equals("5")){
                holder.tvRight.setText("退款完成");
                holder.tvRight.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.back_red));
                holder.tvRight.setFocusable(false);
                holder.tvRight.setEnabled(false);
            }
            // For paid orders the left button always reads as contact the shop, whatever
            // support_status is.
            holder.tvLeft.setText("联系商家");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);

        }else if(info.status.equals("3")){
            holder.tvStatus.setText("商家已发货");
            holder.tvRight.setText("确认收货");
            holder.tvLeft.setText("联系商家");
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvLeft.setVisibility(View.VISIBLE);
            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);
        }else if(info.status.equals("4")){
            // Completed orders hide both buttons with GONE, so neither click handler can be
            // reached for them.
            holder.tvStatus.setText("交易完成");
            holder.tvRight.setVisibility(View.GONE);
            holder.tvLeft.setVisibility(View.GONE);
            holder.tvRight.setBackgroundResource(R.drawable.pay_order_back);
            holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.tvRight.setFocusable(true);
            holder.tvRight.setEnabled(true);
        }

        // On tap, status "2" opens ExitMoneySingleActivity, "3" shows a SubmitDialog with code
        // "1", and "1" opens PayOrderActivity; each path passes order_id. A disabled button gets
        // no touch clicks, so the "2" path only runs while support_status leaves the refund button
        // active.
        holder.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(info.status.equals("2")){
                    Intent intent=new Intent();
                    intent.putExtra("order_id",info.order_id);
                    intent.setClass(mContext,ExitMoneySingleActivity.class);
                    mContext.startActivity(intent);
                }else if(info.status.equals("3")){
                    // The dialog is as wide as the activity's display minus
                    // CommonUtil.dp2px(mContext,60), wraps its content in height and is centred.
                    // The cast throws ClassCastException if mContext is not a MyOrderActivity.
                    SubmitDialog submitDialog=new SubmitDialog(mContext,"1",info.order_id);
                    Window window=submitDialog.getWindow();
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((MyOrderActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    window.setLayout(displaymetrics.widthPixels- CommonUtil.dp2px(mContext,60), WindowManager.LayoutParams.WRAP_CONTENT);//设置弹出框的宽高
                    window.setGravity(Gravity.CENTER);
                    submitDialog.showDialog();
                }else if(info.status.equals("1")){
                    Intent intent=new Intent();
                    intent.putExtra("order_id",info.order_id);
                    intent.setClass(mContext,PayOrderActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        // On the left button, unpaid orders ("1") get a SubmitDialog with code "99" and the order
        // id, sized like the confirm dialog. Every other status dials shop_phone.
        holder.tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(info.status.equals("1")){
                        SubmitDialog submitDialog=new SubmitDialog(mContext,"99",info.order_id);
                        Window window=submitDialog.getWindow();
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        ((MyOrderActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        window.setLayout(displaymetrics.widthPixels- CommonUtil.dp2px(mContext,60), WindowManager.LayoutParams.WRAP_CONTENT);//设置弹出框的宽高
                        window.setGravity(Gravity.CENTER);
                        submitDialog.showDialog();
                    }else{
                        // ACTION_DIAL only fills the dialer with "tel:" followed by shop_phone;
                        // the user still has to place the call.
                        Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                                info.shop_phone));
                        // Without the permission, this tap asks for it and still opens the dialer,
                        // which needs no permission.
                        if (ActivityCompat.checkSelfPermission(mContext,
                                Manifest.permission.CALL_PHONE) != PackageManager
                                .PERMISSION_GRANTED) {
                            PermissionUtils.checkCallPhonePermission(mContext);
                            mContext.startActivity(intent3);
                        } else {
                            mContext.startActivity(intent3);
                        }
                    }
            }
        });

        // Tapping any goods line opens OrderDeatailActivity for the whole order, and the tapped
        // index does not change the intent. The type extra maps status "1" to "1", "2" or "3" to
        // "0", and "4" to "2". Any other status sends no type extra.
        holder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                if(info.status.equals("1")){
                    intent.putExtra("type","1");
                }else if(info.status.equals("2")||info.status.equals("3")){
                    intent.putExtra("type","0");
                }else if(info.status.equals("4")){
                    intent.putExtra("type","2");
                }
                intent.putExtra("order_id",info.order_id);
                intent.setClass(mContext,OrderDeatailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows a dialog with the message and one positive button that calls onClickListener.
     * setCancelable(false) and setCanceledOnTouchOutside(false) stop back presses and outside
     * touches from closing it, so that button is the way out.
     */
    public static void showMessageOkCancel(Context cxt, String s,String ok_string,String cancel_string, DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(cxt).setMessage(s)
                .setPositiveButton(ok_string,onClickListener).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, and a null list throws here.
        return list.size();
    }

    /**
     * Caches a row's six views so onBindViewHolder does not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tvStatus;//状态
        /**
         * tvRight is the primary action (pay, refund or confirm receipt) and tvLeft the secondary
         * one (cancel or contact). Their texts are set per status in onBindViewHolder.
         */
        private TextView tvRight;
        private TextView tvLeft;
        private MyListView childListView;
        private TextView tvName;
        private TextView tvTotalPrice;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvStatus=itemView.findViewById(R.id.tvStatus);
            tvRight=itemView.findViewById(R.id.tvRight);
            tvLeft=itemView.findViewById(R.id.tvLeft);
            childListView=itemView.findViewById(R.id.childListView);
            tvName=itemView.findViewById(R.id.tvName);
            tvTotalPrice=itemView.findViewById(R.id.tvTotalPrice);
        }
    }
}

/*
 * Binds each Coupon list entry into an item_rv_mycoupon row with its amount, name, may_buy text
 * and spending threshold, then styles the row by status. Status "1" gives the normal backgrounds
 * with the usable button, "2" the gray backgrounds with a cannot-use label, and "3" the gray
 * backgrounds with the finished label and an expired validity line. Only the usable button gets
 * the listener from setGetCouponListener, with the row's item as its tag.
 */
package org.lanvavo.dingoa.coupon.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.coupon.entity.Coupon;

public class MyCouponAdapter extends BaseQuickAdapter<Coupon.ListBean,BaseViewHolder>{
    /**
     * Attached at bind time, so set it before the list is shown, or rebind the rows after changing
     * it.
     */
    private View.OnClickListener listener;
    public MyCouponAdapter(@Nullable List<Coupon.ListBean> data) {
        super(R.layout.item_rv_mycoupon,data);
    }

    public void setGetCouponListener(View.OnClickListener listener){
        this.listener=listener;
    }
    @Override
    protected void convert(BaseViewHolder helper, Coupon.ListBean item) {
        TextView jine= (TextView) helper.getView(R.id.jine);
        jine.setText(item.getMoney());

        TextView tv_title=helper.getView(R.id.tv_title);
        tv_title.setText(item.getName());

        TextView tv_buyrange=helper.getView(R.id.tv_buyrange);
        tv_buyrange.setText(item.getMay_buy());

        TextView rule= (TextView) helper.getView(R.id.rule);
        // Same threshold rule as the all-coupons list: "0" reads as no minimum, and "30" becomes
        // "满¥30元可用".
        if(item.getMinmoney().equals("0")){
            rule.setText("无门槛使用");
        }else{
            rule.setText("满¥"+item.getMinmoney()+"元可用");
        }


        View layout_left= helper.getView(R.id.layout_left);
        View layout_right= helper.getView(R.id.layout_right);
        TextView tv_canuse=helper.getView(R.id.tv_canuse);
        TextView tv_connotuse= helper.getView(R.id.tv_connotuse);
        TextView tv_finish=helper.getView(R.id.tv_finish);
        TextView tv_expirydate=helper.getView(R.id.tv_expirydate);
        // The tag lets the shared listener recover the clicked coupon from the view alone.
        tv_canuse.setTag(item);
        tv_canuse.setOnClickListener(listener);
        if("1".equals(item.getStatus())){//可用
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_large_right);
            tv_canuse.setVisibility(View.VISIBLE);
            tv_connotuse.setVisibility(View.GONE);
            tv_finish.setVisibility(View.GONE);
            // The validity line joins the start and end times as sent; for example, S and E give
            // "有效期：S至E".
            tv_expirydate.setText("有效期："+item.getStarttime()+"至"+item.getEndtime());
        }else if("2".equals(item.getStatus())){
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left_gray);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_largel_right_gray);
            tv_canuse.setVisibility(View.GONE);
            tv_connotuse.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.GONE);
            tv_expirydate.setText("有效期："+item.getStarttime()+"至"+item.getEndtime());
        }else if("3".equals(item.getStatus())){//已失效
            layout_left.setBackgroundResource(R.drawable.bg_coupon_large_left_gray);
            layout_right.setBackgroundResource(R.drawable.bg_coupon_largel_right_gray);
            tv_canuse.setVisibility(View.GONE);
            tv_connotuse.setVisibility(View.GONE);
            tv_finish.setVisibility(View.VISIBLE);
            // An expired coupon drops its dates and shows only the expired notice.
            tv_expirydate.setText("有效期：已失效");
        }

    }
}

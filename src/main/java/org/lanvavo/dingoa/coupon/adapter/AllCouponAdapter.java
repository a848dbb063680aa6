/*
 * Binds each coupon from a Conpon_All list into an item_rv_coupon row, showing its amount, name
 * and spending threshold, then showing exactly one of three views: a use button, a claim button or
 * a finished label. The listener given to setGetCouponListener is attached to both buttons, and
 * each button carries the row's item as its tag, so the listener can tell which coupon was tapped
 * from the view it receives.
 */
package org.lanvavo.dingoa.coupon.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.coupon.entity.Conpon_All;

public class AllCouponAdapter extends BaseQuickAdapter<Conpon_All.ListBean,BaseViewHolder>{
    /**
     * Read at bind time, so a listener set after rows are bound reaches them only when they are
     * bound again.
     */
    private View.OnClickListener listener;

    public AllCouponAdapter(@Nullable List<Conpon_All.ListBean> data) {
        super(R.layout.item_rv_coupon, data);
    }

    public void setGetCouponListener(View.OnClickListener listener){
        this.listener=listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Conpon_All.ListBean item) {
        TextView jine= (TextView) helper.getView(R.id.jine);
        jine.setText(item.getMoney());
        TextView name= (TextView) helper.getView(R.id.tv_name);
        name.setText(item.getName());
        TextView tv_range= (TextView) helper.getView(R.id.tv_range);
        // minmoney must be non-null here; "0" shows the no-minimum label, and any other value, say
        // "50", gives "满¥50元可用".
        if(item.getMinmoney().equals("0")){
            tv_range.setText("无门槛使用");
        }else{
            tv_range.setText("满¥"+item.getMinmoney()+"元可用");
        }

        TextView tv_use=helper.getView(R.id.tv_use);
        TextView tv_finish=helper.getView(R.id.tv_finish);
        TextView tv_get= (TextView) helper.getView(R.id.tv_get);
        tv_get.setTag(item);
        tv_use.setTag(item);
        // Both buttons share one listener, so it has to check the clicked view's id to tell a
        // claim from a use.
        tv_get.setOnClickListener(listener);
        tv_use.setOnClickListener(listener);
        // Under status "1", a has_get of 1 picks the view from user_vouchers_status ("1" use
        // button, "2" used label, "3" expired label), and any other has_get shows the claim
        // button; status "2" shows the all-claimed label.
        if("1".equals(item.getStatus())){
            if(item.getHas_get()==1){
                if("1".equals(item.getUser_vouchers_status())){
                    tv_use.setVisibility(View.VISIBLE);
                    tv_get.setVisibility(View.GONE);
                    tv_finish.setVisibility(View.GONE);
                }else if("2".equals(item.getUser_vouchers_status())){
                    tv_use.setVisibility(View.GONE);
                    tv_get.setVisibility(View.GONE);
                    tv_finish.setVisibility(View.VISIBLE);
                    tv_finish.setText("已使用");
                }else if("3".equals(item.getUser_vouchers_status())){
                    tv_use.setVisibility(View.GONE);
                    tv_get.setVisibility(View.GONE);
                    tv_finish.setVisibility(View.VISIBLE);
                    tv_finish.setText("已失效");
                }
            }else{
                tv_use.setVisibility(View.GONE);
                tv_get.setVisibility(View.VISIBLE);
                tv_finish.setVisibility(View.GONE);
            }

        }else if("2".equals(item.getStatus())){
            tv_use.setVisibility(View.GONE);
            tv_get.setVisibility(View.GONE);
            tv_finish.setVisibility(View.VISIBLE);
            tv_finish.setText("已领完");
        }
    }
}

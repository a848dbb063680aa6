/*
 * Binds MembershipCard entries to RecyclerView cards, each showing a background image, a yearly
 * price and a validity period. Each card's text color is picked from its xy_id, and a tap reports
 * the card's id to the registered OnItemClickSomeThingListener. setDatas swaps the whole list and
 * redraws, and a null list shows no cards.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.MembershipCard;

public class MyMembershipCardRvAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<MembershipCard> datas;
    DisplayImageOptions options;

    public MyMembershipCardRvAdapter(Context context, ArrayList<MembershipCard> datas) {
        this.context = context;
        this.datas = datas;
        // RGB_565 uses two bytes per pixel rather than four and has no alpha. Images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Replaces the list reference rather than copying items, then redraws every card. Null is
     * allowed and gives zero items.
     */
    public void setDatas(ArrayList<MembershipCard> datas){
        this.datas=datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_membership_card_rv, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Declared final so the click listener below can capture this card.
        final MembershipCard card = datas.get(position);
        ImageLoader.getInstance().displayImage(card.getImg(),viewHolder.vipBg,options,null);

        viewHolder.vipPrice.setText(card.getPrice() + "/年");
        // Example: a regdate A and an expire_time B render as "有效期：A至B", with both values shown
        // exactly as the getters return them.
        viewHolder.vipTime.setText("有效期：" + card.getRegdate() + "至" + card.getExpire_time());

        // xy_id values "1" to "6" each pick one color resource for both the price and the period.
        // Any other value, null included, sets no color, so the text keeps whatever color the view
        // had from the layout or an earlier bind.
        if ("1".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context, R.color.vip_guanli));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_guanli));
        } else if ("2".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,R.color.vip_yingxiao));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_yingxiao));
        } else if ("3".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,R.color.vip_qinggan));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_qinggan));
        } else if ("4".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,R.color.vip_zhichang));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_zhichang));
        } else if ("5".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,R.color.vip_jinrong));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_jinrong));
        } else if ("6".equals(card.getXy_id())) {
            viewHolder.vipPrice.setTextColor(ContextCompat.getColor(context,R.color.vip_guoxue));
            viewHolder.vipTime.setTextColor(ContextCompat.getColor(context,R.color.vip_guoxue));
        }

        // The listener reports only the card id, read from the card captured at bind time. With no
        // listener set, taps are ignored.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickSomeThingListener!=null){
                    onItemClickSomeThingListener.clickMembershipCardListener(card.getId());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView vipBg;//会员卡背景
        public TextView vipPrice;//会员卡价格
        public TextView vipTime;//会员卡有效期
        public ViewHolder(View rootView){
            super(rootView);
            this.rootView=rootView;
            this.vipBg = (ImageView) rootView.findViewById(R.id.vipBg);
            this.vipPrice = (TextView) rootView.findViewById(R.id.vipPrice);
            this.vipTime = (TextView) rootView.findViewById(R.id.vipTime);
        }
    }

    /**
     * Receives taps. It is null until setOnItemClickSomeThingListener is called.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public interface OnItemClickSomeThingListener {
        void clickMembershipCardListener(String id);//会员卡点击事件
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemCount() {
        // Handles a null list, so an adapter built or reset with null shows nothing instead of
        // failing.
        return datas == null ? 0 : datas.size();
    }
}

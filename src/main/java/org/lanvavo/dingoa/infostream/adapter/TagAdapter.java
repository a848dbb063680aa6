/*
 * Shows search tags as a sectioned list. Header rows show the section title, or a divider line
 * when the title is empty, plus a delete icon only for history sections that calls the registered
 * IDelListener. Tag rows show the tag text, cut to nine characters.
 */
package org.lanvavo.dingoa.infostream.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.infostream.entity.InfoTag;

public class TagAdapter extends BaseSectionQuickAdapter<InfoTag,BaseViewHolder> {
    //删除历史记录的回调
    private IDelListener iDelListener;
    /**
     * Items use item_rv_infosearch and section headers use item_info_head; data is a raw list of
     * InfoTag entries.
     */
    public TagAdapter( List data) {
        super(R.layout.item_rv_infosearch,R.layout.item_info_head, data);
    }
    public void setiDelListener(IDelListener iDelListener){
             this.iDelListener=iDelListener;
    }
    @Override
    protected void convertHead(BaseViewHolder helper, InfoTag item) {
        TextView tv_title=helper.getView(R.id.tv_title);
        tv_title.setText(item.header);
        View view=helper.getView(R.id.line);
        ImageView iv_del=helper.getView(R.id.iv_del);
        if(item.isHistory()) {
            iv_del.setVisibility(View.VISIBLE);
        }else {
            iv_del.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(item.header)){
            view.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        }
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // setiDelListener must have been called before the delete icon on a history
                 // header is tapped.
                 iDelListener.delData();
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoTag item) {
        InfoTag infotag=item;
        String tag=infotag.t.getText();
        // Text longer than nine characters is cut, e.g. the 12-character "abcdefghijkl" becomes
        // "abcdefghi..."; text of nine or fewer characters is kept whole.
        tag=tag.length()>9?tag.substring(0,9)+"...":tag;
        TextView textView=helper.getView(R.id.tv_tag);
        textView.setText(tag);
    }
    public interface IDelListener{
        void delData();
    }
}

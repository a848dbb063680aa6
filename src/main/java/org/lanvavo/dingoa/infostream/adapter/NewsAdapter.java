/*
 * Binds news items to four row layouts chosen by item view type: one thumbnail, up to three
 * thumbnails, one large picture, or text only. Thumbnails load only after their view is laid out,
 * so the rounded-corner displayer can use that view's own width-to-height ratio. The two popup
 * layouts and their two-column grids are built once in the constructor and reused. Each tap on a
 * row's close icon refills the shared taglist, attaches a new CloseTagAdapter over it, and shows
 * the popup below or above the row depending on which half of the screen the icon is in.
 * Confirming removes the row from data, renumbers the later rows and reports the tag list and the
 * item id to the InoInterestListener; in SEARCH mode every title tag is colored inside the title.
 */
package org.lanvavo.dingoa.infostream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.InfoNews;
import org.lanvavo.dingoa.interface2.InoInterestListener;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.RoundedCenterBitmapDisplayer;
import org.lanvavo.dingoa.util.TimeUtil;
import org.lanvavo.dingoa.view.CustomPopWindow;

import xtom.frame.util.PrefsUtil;

/**
 * Item view types 0 to 3 select the layouts registered in the constructor, and data is the same
 * list handed to the base adapter, so removing from it here changes what the base adapter shows.
 */
public class NewsAdapter extends BaseMultiItemQuickAdapter<InfoNews.DataBeanX.DataBean,BaseViewHolder> {
    private List<InfoNews.DataBeanX.DataBean>data;
    private Context mContext;
    //适配器类型，INDEX(正常应用情况) 或SEARCH（搜索结果采用高亮显示）
    public static int INDEX=1,SEARCH=2;
    /**
     * Starts as INDEX; setType(SEARCH) must be called before rows are bound for the title
     * highlighting in convert to run.
     */
    public int type=INDEX;
    private InoInterestListener inoInterestListener;
    private View.OnClickListener itemOnClickListener;
    /**
     * Cleared and refilled on every close-icon tap, and used as the backing list by every
     * CloseTagAdapter, so the popup grid always shows the current contents.
     */
    private List<Tag>taglist=new ArrayList<>();
    CloseTagAdapter adapter;
    private CustomPopWindow popWindow;
    private int popviewheight;
    /**
     * Holds the shared settings without a displayer; getOptionNewPlayer sets a ratio-specific
     * displayer on it before each build.
     */
    private DisplayImageOptions.Builder optionsBuilder;
    private DisplayImageOptions options1,options2,options3;
    private View view,view_down;
    RecyclerView rv_grid1,rv_grid2;
    private int screenheight;
    public NewsAdapter(List<InfoNews.DataBeanX.DataBean> data,Context context){
        super(data);
        this.data=data;
        this.mContext=context;
        addItemType(1, R.layout.item_info_type1);
        addItemType(2, R.layout.item_info_type2);
        addItemType(3, R.layout.item_info_type3);
        // Type 0 reuses the large-picture layout, and convert hides that layout's two image views
        // for this type.
        addItemType(0, R.layout.item_info_type3);
        // Runs after mContext is assigned because it needs the context for the window service and
        // the inflater.
        initView();
    }
    public void setType(int type){
        this.type=type;
    }
    public void setNointerestListener(InoInterestListener inoInterestListener){
        this.inoInterestListener=inoInterestListener;
    }
    public void setItemOnClickListener(View.OnClickListener itemOnClickListener){
        this.itemOnClickListener=itemOnClickListener;
    }
    private void initView(){
          /*屏幕尺寸*/
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // Raw screen height in pixels, halved in closeItemListener to choose between the drop-down
        // and the upward popup.
        screenheight = wm.getDefaultDisplay().getHeight();
        //实例化PopupWindow的布局
        view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close, null);
        view_down = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close2, null);
        rv_grid1 = (RecyclerView) view.findViewById(R.id.rv_grid);
        rv_grid2 = (RecyclerView) view_down.findViewById(R.id.rv_grid);
        //设置布局管理器
        setListAdapter(rv_grid1);
        setListAdapter(rv_grid2);

        optionsBuilder=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_small)
                .showImageForEmptyUri(R.drawable.img_bg_small)
                .showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_small)
                .showImageForEmptyUri(R.drawable.img_bg_small)
                .showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedCenterBitmapDisplayer(6,2))
                .build();
        options2= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_mid)
                .showImageOnFail(R.drawable.img_bg_mid)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        options3= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_bg_big)
                .showImageOnFail(R.drawable.img_bg_big)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }
    private void setListAdapter(RecyclerView recyclerView ){
        // Two columns: three fixed choices plus at most three item tags give at most six cells, so
        // the grid has at most three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
    }
    @Override
    protected void convert(BaseViewHolder helper, final InfoNews.DataBeanX.DataBean item) {
        final ImageView iv_close=(ImageView) helper.getView(R.id.iv_close);
        final TextView tv_title=(TextView) helper.getView(R.id.tv_title);
        TextView tv_from=(TextView) helper.getView(R.id.tv_from);
        TextView tv_time=(TextView) helper.getView(R.id.tv_time);
        TextView tv_browsecount=(TextView) helper.getView(R.id.tv_browsecount);
        ImageView iv_top=(ImageView) helper.getView(R.id.iv_top);
        if(item.isTop()){
            iv_top.setVisibility(View.VISIBLE);
        }else{
            iv_top.setVisibility(View.GONE);
        }
        // A true boolean preference stored under the item id greys the title; otherwise it uses
        // the normal dark color.
        if(PrefsUtil.getBoolean2(mContext,item.getId())){
            tv_title.setTextColor(Color.parseColor("#AAAAAA"));
        }else{
            tv_title.setTextColor(Color.parseColor("#333333"));
        }
        switch (helper.getItemViewType()) {
            case 1://只有一张图片
                final ImageView iv_right=(ImageView) helper.getView(R.id.iv_right);
                // Stores the row's layout position at bind time so closeItemListener can index
                // into data. It stays correct after a removal because notifyItemRangeChanged
                // rebinds every later row.
                iv_close.setTag(R.id.index,helper.getLayoutPosition());
                iv_close.setOnClickListener(closeItemListener);
                iv_right.setVisibility(View.VISIBLE);
                //等控件布局完成后，按其宽高比加载图片
                iv_right.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is replaced by options built for this view's ratio.
                        options1 = getOptionNewPlayer(iv_right);
                        ImageLoader.getInstance().displayImage(item.getPic().get(0), iv_right, options1, null);
                    }
                });

                break;
            case 2://有三张图片
                iv_close.setTag(R.id.index,helper.getLayoutPosition());
                iv_close.setOnClickListener(closeItemListener);
                final ImageView iv1=(ImageView) helper.getView(R.id.imageView1);
                final ImageView iv2=(ImageView) helper.getView(R.id.imageView2);
                final ImageView iv3=(ImageView) helper.getView(R.id.imageView3);
                // With three or more pictures the first three are shown. With exactly two, the
                // third view is INVISIBLE, so it keeps its space and the first two keep their
                // widths. With fewer than two, all three are hidden.
                if(item.getPic().size()>=3){
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    //等控件布局完成后，按其宽高比加载图片
                    iv1.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(0), iv1, getOptionNewPlayer(iv1), null);
                        }
                    });
                    iv2.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(1), iv2, getOptionNewPlayer(iv2), null);
                        }
                    });
                    iv3.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(2), iv3, getOptionNewPlayer(iv2), null);
                        }
                    });
                }else if(item.getPic().size()>=2){
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv1.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(0), iv1, getOptionNewPlayer(iv1), null);
                        }
                    });
                    iv2.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(item.getPic().get(1), iv2, getOptionNewPlayer(iv2), null);
                        }
                    });
                }else{
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                }

                break;
            case 3://一张大图，样式上不同
                iv_close.setTag(R.id.index,helper.getLayoutPosition());
                iv_close.setOnClickListener(closeItemListener);
                ImageView imageView1 = (ImageView) helper.getView(R.id.imageView1);
                ImageView imageView5 = (ImageView) helper.getView(R.id.imageView5);
                if(item.getPic().size()>0) {
                    // The large picture loads at once with the fixed options2, because its
                    // rounding does not depend on the view's ratio; imageView5 is shown or hidden
                    // together with it.
                    ImageLoader.getInstance().displayImage(item.getPic().get(0), imageView1, options2, null);
                    imageView1.setVisibility(View.VISIBLE);
                    imageView5.setVisibility(View.VISIBLE);
                }else{
                    imageView1.setVisibility(View.GONE);
                    imageView5.setVisibility(View.GONE);
                }
                break;
            case 0://不显示图片
                iv_close.setTag(R.id.index,helper.getLayoutPosition());
                iv_close.setOnClickListener(closeItemListener);
                ImageView iv_image1 = (ImageView) helper.getView(R.id.imageView1);
                ((ImageView) helper.getView(R.id.imageView5)).setVisibility(View.GONE);
                iv_image1.setVisibility(View.GONE);
                break;
        }
        if(!TextUtils.isEmpty(item.getTitle())){
            tv_title.setText(item.getTitle());
        }
        if(!TextUtils.isEmpty(item.getInfo_platform())){
            tv_from.setText(item.getInfo_platform());
        }
        // createtime is read as seconds; multiplying by 1000L makes the product a long, e.g.
        // 1,600,000,000 s becomes 1,600,000,000,000 ms, which is beyond int range.
        tv_time.setText(TimeUtil.getTimeFormatText(new Date(item.getCreatetime()*1000L)));
        tv_browsecount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_browsecount), null, null, null);
        tv_browsecount.setCompoundDrawablePadding(BaseUtil.dip2px(mContext,6));
        // String concatenation turns the count into text, so the resource-id overload of setText
        // is not used.
        tv_browsecount.setText(""+item.getView());
        if(type==SEARCH) {
            //标题中的关键字高亮显示
            String[]title_tags=item.getTitle_tags();
            // The builder starts from the title currently shown. Offsets found in item.getTitle()
            // line up with it whenever the title is non-empty, because the same text was set just
            // above.
            SpannableStringBuilder builder = new SpannableStringBuilder(tv_title.getText().toString());
            for(int i=0;i<title_tags.length;i++){
                // Pattern.quote makes each tag match literally, e.g. "C++" matches those three
                // characters instead of acting as a regex. Every occurrence of every tag gets its
                // own span.
                Pattern p = Pattern.compile(Pattern.quote(title_tags[i]));
                Matcher m = p.matcher(item.getTitle());
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    builder.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.appcolor)), start, end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tv_title.setText(builder);
        }
        if(itemOnClickListener!=null) {
            // The bound item is stored on the row view, so the single shared click listener can
            // get the item back from the view it receives.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(itemOnClickListener);
        }
    }
    /*点击X*/
    private View.OnClickListener closeItemListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int position= (int) view.getTag(R.id.index);
            List<String> tags=data.get(position).getTags();
            data.get(position).getAuthor();
            final String id=data.get(position).getId();
            taglist.clear();
            taglist.add(new Tag("标题党"));
            taglist.add(new Tag("内容质量差"));
            taglist.add(new Tag("拉黑作者"));
            // Adds at most the first three item tags after the three fixed choices, e.g. an item
            // with five tags yields six entries.
            for(int i=0;i<(tags.size()>3?3:tags.size());i++){
                    taglist.add(new Tag(tags.get(i)));
            }
            int[]position1=new int[2];
            // Fills the icon's screen coordinates; index 1 holds the y value used below.
            view.getLocationOnScreen(position1);
            final TextView tv_nointerest;
            // E.g. on a 1920 px screen, an icon at y 600 is below 960, so the popup drops down
            // under it; an icon at y 1500 gets the upward popup.
            if(position1[1]<screenheight/2) {//下拉框
                tv_nointerest=(TextView)NewsAdapter.this.view.findViewById(R.id.tv_nointerest);//不感兴趣textview
                tv_nointerest.setText("不感兴趣");
                adapter=new CloseTagAdapter(tv_nointerest);
                rv_grid1.setAdapter(adapter);
                //创建并显示popWindow
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(NewsAdapter.this.view)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .enableBackgroundDark(true)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create();
                // The x offset shifts the full-width popup left by the icon's offset inside its
                // parent, so the popup starts at the parent's left edge.
                popWindow.showAsDropDown(view, -view.getLeft(), 0);
                ImageView iv_sanjiao=(ImageView) NewsAdapter.this.view.findViewById(R.id.iv_sanjiao);//三角
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_sanjiao.getLayoutParams();
                // Places the pointer 20 dp left of the icon's left edge, e.g. left 900 px at 3x
                // density gives 900 - 60 = 840.
                layoutParams.leftMargin=view.getLeft()-BaseUtil.dip2px(mContext,20);
                iv_sanjiao.setLayoutParams(layoutParams);
            }else {//上拉框
                tv_nointerest=(TextView)view_down.findViewById(R.id.tv_nointerest);//不感兴趣textview
                adapter=new CloseTagAdapter(tv_nointerest);
                tv_nointerest.setText("不感兴趣");
                rv_grid2.setAdapter(adapter);
                //创建并显示popWindow
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(view_down)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .enableBackgroundDark(true)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create();
                // A negative y offset equal to the icon height plus the height reported by
                // popWindow raises the popup so it sits above the icon.
                popWindow.showAsDropDown(view, 0, -(view.getHeight() + popWindow.getHeight()));
                ImageView iv_sanjiao=(ImageView) NewsAdapter.this.view_down.findViewById(R.id.iv_sanjiao);//三角
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iv_sanjiao.getLayoutParams();
                layoutParams.leftMargin=view.getLeft()-BaseUtil.dip2px(mContext,20);
                iv_sanjiao.setLayoutParams(layoutParams);
            }
            // The confirm handler uses the position and id captured for this particular tap.
            tv_nointerest.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The item is removed from data before notifying, so the adapter's count
                    // already matches what notifyItemRemoved announces.
                    data.remove(position);
                    notifyItemRemoved(position);
                    // E.g. with five rows, removing index 4 leaves size 4, so nothing follows and
                    // nothing is rebound. Removing index 1 rebinds rows 1 to 3, a count of 3, so
                    // their stored positions update.
                    if(position!= data.size()){ // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(position,  data.size()-position);
                    }
                    // Passes taglist, including each Tag's selection flag, together with the
                    // removed item's id.
                    inoInterestListener.onNoInterest(adapter.getData(),id);
                    popWindow.dissmiss();
                }
            });
        }
    };
    /**
     * A popup choice: its label plus a selection flag that the grid toggles and the confirm
     * handler reports.
     */
    public class Tag{
        private String tagString;
        private boolean isSelected;
        public Tag(String string){
            this.tagString=string;
        }
        public String getTagString() {
            return tagString;
        }

        public void setTagString(String tagString) {
            this.tagString = tagString;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
    /**
     * Grid adapter over the shared taglist; it keeps the popup's button so it can relabel it when
     * the selection changes.
     */
    private class CloseTagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {
        TextView tv_nointerest;
        public CloseTagAdapter(TextView tv_nointerest) {
            super( R.layout.item_rv_pop_infoclose,taglist);
            this.tv_nointerest=tv_nointerest;
        }
        @Override
        protected void convert(BaseViewHolder helper, Tag item) {
            final Tag tag=item;
            final TextView textView=helper.getView(R.id.tv_content);
            textView.setText(tag.getTagString());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the view's selected state and the Tag's flag together, so the
                    // reported flag matches what the user sees.
                    if (textView.isSelected()) {
                        textView.setSelected(false);
                        tag.setSelected(false);
                    } else {
                        textView.setSelected(true);
                        tag.setSelected(true);
                    }
                    List<Tag>list=getData();
                    // The loop stops at the first selected tag and sets 确定; if no tag is selected,
                    // the last pass leaves 不感兴趣. The three fixed choices keep the list non-empty,
                    // so the loop always runs at least once.
                    for(int i=0;i<list.size();i++){
                        if(list.get(i).isSelected){
                            tv_nointerest.setText("确定");
                            break;
                        }else{
                            tv_nointerest.setText("不感兴趣");
                        }
                    }
                }
            });
        }
    }

    private DisplayImageOptions getOptionNewPlayer(ImageView imageView){
        // Width over height, e.g. a 300 x 200 px view gives 1.5.
        float ratio=(imageView.getWidth()*1.0f)/(imageView.getHeight());
        // Each call replaces the displayer on the shared builder, so each built options object
        // carries only that call's ratio. The calls come from posted runnables on the UI thread
        // and run one at a time.
        return optionsBuilder.displayer(new RoundedCenterBitmapDisplayer(6,ratio)).build();
    }
}

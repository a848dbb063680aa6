/*
 * Feeds a RecyclerView that shows a college home page: a fixed header row at position 0, then one
 * row per entry in a flat list of RecommendBeanNew items. setCollegeIndex rebuilds that list from
 * the index data, and setCollegeContentBeans appends course and column rows after it, so it must
 * be called after setCollegeIndex. Each entry's style string picks a view type, the view type
 * picks a layout and holder, and onBindViewHolder fills the holder from the entry at position
 * minus one. The header hosts a looping banner ViewPager driven by an AutoScrollTask on the
 * main-thread handler, a horizontal category list and a "currently studying" strip. Clicks are
 * forwarded to two listener interfaces that the owner sets.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeIndex;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingoa.schoolCollege.entity.Dynamics;
import org.lanvavo.dingoa.schoolCollege.entity.RecommendBeanNew;
import org.lanvavo.dingoa.schoolCollege.util.UIUtil;
import org.lanvavo.dingoa.schoolCollege.view.RoundImageView;
import org.lanvavo.dingoa.schoolCollege.view.ViewStyleSetter;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.widget.NoScrollGridView;
import org.lanvavo.dingoa.widget.NoScrollListView;

/**
 * Positions are offset by one throughout: adapter position 0 is the header, and any later position
 * p maps to recommendBeanNews index p - 1.
 */
public class CollegeRvAdapter extends RecyclerView.Adapter{

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; a new type
     * needs a branch in both places.
     */
    static final int TYPE_TITLE = 1;// 类型为首页轮播部分
    static final int TYPE_TWO_TWO = 2;// 类型为两行两列部分
    /**
     * Serves both style "3" and style "4" entries.
     */
    static final int TYPE_THREE_TWO = 3;// 类型为三行两列部分
    static final int TYPE_ONE_N_VER = 4;// 类型为一行多列垂直显示部分
    static final int TYPE_ONE_N_HOR = 5;// 类型为一行多列水平显示部分
    static final int TYPE_COURSE_TITLE = 6;// 课程大标题
    static final int TYPE_BIG_PIC = 7;// 类型为大图专栏部分

    Context context;
    /**
     * Flat row model behind every position after the header; rebuilt by setCollegeIndex and
     * appended to by setCollegeContentBeans.
     */
    ArrayList<RecommendBeanNew> recommendBeanNews = new ArrayList<RecommendBeanNew>();
    /**
     * Holds the very list object last passed to setCollegeContentBeans, not a copy; its size
     * decides whether the next call counts as a first load.
     */
    ArrayList<CollegeContentBean> collegeContentBeans;
    CollegeIndex collegeIndex;
    /**
     * Created lazily on the first bind of the header row, so setCollegeTypeNum has nowhere to
     * deliver data before that bind.
     */
    private CollegeTypeRvAdapter collegeTypeRvAdapter;
    View.OnClickListener collegeDyamicsClickListener;
    /**
     * Supplies the nickname, avatar and item title for the strip in the header; set through
     * setDymics.
     */
    private Dynamics dynamics;

    public CollegeRvAdapter(Context context) {
        this.context = context;
        // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888; images are cached
        // both in memory and on disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        // Same settings as options, plus corners rounded by 13dp converted to pixels for the
        // screen density; used for the avatar in the dynamics strip.
        avatarOptions =new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(BaseUtil.dip2px(context, 13)))
                .build();
    }

    /**
     * Receives clicks on the dynamics strip; the strip's click handler calls it directly.
     */
    public void setCollegeDyamicsClickListener(View.OnClickListener collegeDyamicsClickListener) {
        this.collegeDyamicsClickListener = collegeDyamicsClickListener;
    }

    /**
     * Position 0 always gives TYPE_TITLE; otherwise the style of entry position - 1 decides. For
     * example, an entry with style "7" at index 2 makes position 3 a TYPE_ONE_N_HOR row. Styles
     * outside "2" to "8" fall through to the superclass result.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_TITLE;
        }
        int index = position-1;
        if("2".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_TWO_TWO;
        }
        if("3".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_THREE_TWO;
        }
        if("4".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_THREE_TWO;
        }
        if("5".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_COURSE_TITLE;
        }
        if("6".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_ONE_N_VER;
        }
        if("7".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_ONE_N_HOR;
        }
        if("8".equals(recommendBeanNews.get(index).getStyle())){
            return TYPE_BIG_PIC;
        }

        return super.getItemViewType(index);
    }

    /**
     * Replaces all rows with ones derived from collegeIndex and refreshes the whole list. A style
     * "1" section expands into a heading entry built with "5" plus one entry per content item,
     * built with "7" when the section type is "1" and "6" otherwise; every other section becomes a
     * single entry. For example, a style "1", type "1" section with three items and one style "2"
     * section give five entries, so getItemCount returns 6. The "5" to "8" strings match the style
     * codes getItemViewType maps to view types.
     */
    public void setCollegeIndex(CollegeIndex collegeIndex) {
        this.collegeIndex = collegeIndex;
        // Clearing here also drops any course rows appended earlier, so setCollegeContentBeans
        // must be called again afterwards to restore them.
        recommendBeanNews.clear();
        // Empties the stored course list, which is the caller's own list object; the next
        // setCollegeContentBeans then sees size 0 and adds the course heading again.
        if(collegeContentBeans != null){
            collegeContentBeans.clear();
        }
        for(int i=0;i<collegeIndex.getRecommend().size();i++){
            if("1".equals(collegeIndex.getRecommend().get(i).getStyle())){
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i),"5"));
                for(int j=0;j<collegeIndex.getRecommend().get(i).getContent().size();j++){
                    if("1".equals(collegeIndex.getRecommend().get(i).getType())){
                        // Only the first item of a section is built with false and every later
                        // item with true; the course and column holders toggle their divider from
                        // isShowLine.
                        if(j == 0){
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j),"7",false));
                        }else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j),"7",true));
                        }

                    }else {
                        if(j == 0){
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j),"6",false));
                        }else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j),"6",true));
                        }

                    }
                }
            }else {
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i)));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends course rows for one page of course data and refreshes. Null or empty input returns
     * without touching the list or notifying. Type "1" items become "8" (big picture) entries and
     * type "2" items "6" entries; items of any other type add no row.
     */
    public void setCollegeContentBeans(ArrayList<CollegeContentBean> collegeContentBeans) {

        if(collegeContentBeans == null || collegeContentBeans.size() <= 0){
            return;
        }
        // First page: a course heading entry is added before the items, and only the first item is
        // built with false, as in setCollegeIndex. Example: with the stored list empty, items of
        // types "1", "2", "3" yield a heading, an "8" entry and a "6" entry, and the "3" item is
        // skipped.
        if(this.collegeContentBeans == null || this.collegeContentBeans.size() == 0){//第一次加载课程
            recommendBeanNews.add(new RecommendBeanNew(true,"5"));
            this.collegeContentBeans = collegeContentBeans;
            for(int i=0;i<collegeContentBeans.size();i++){
                if(i == 0){
                    if("1".equals(collegeContentBeans.get(i).getType())){
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"8",false));
                    }else  if("2".equals(collegeContentBeans.get(i).getType())){
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"6",false));
                    }
                }else {
                    if("1".equals(collegeContentBeans.get(i).getType())){
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"8",true));
                    }else if("2".equals(collegeContentBeans.get(i).getType())){
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"6",true));
                    }
                }
            }
        }else {//再次加载更多课程
            this.collegeContentBeans = collegeContentBeans;
            for(int i=0;i<collegeContentBeans.size();i++){
                if("1".equals(collegeContentBeans.get(i).getType())){
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"8",true));
                }else  if("2".equals(collegeContentBeans.get(i).getType())){
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i),"6",true));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Forwards counts to the category adapter; ignored when the header has not been bound yet or
     * the argument is null.
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum) {
        if(collegeTypeRvAdapter == null || collegeTypeNum == null){
            return;
        }
        collegeTypeRvAdapter.setCollegeTypeNum(collegeTypeNum);
    }


    @Override
    public int getItemCount() {
        // One extra for the header row, so the header shows even with no entries.
        return recommendBeanNews.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has a branch below; the layout is inflated with parent for layout params
        // but not attached, since RecyclerView attaches the view itself.
        RecyclerView.ViewHolder recyclerHolder = null;
        View view = null;
        if(viewType == TYPE_TITLE){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_title,parent,false);
            recyclerHolder = new ViewHolderTitle(view);
        }else if(viewType == TYPE_TWO_TWO){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_2_2,parent,false);
            recyclerHolder = new ViewHolder2_2(view);
        } else if(viewType == TYPE_THREE_TWO){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_3_2,parent,false);
            recyclerHolder = new ViewHolder3_2(view);
        }else if(viewType == TYPE_COURSE_TITLE){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_course_title,parent,false);
            recyclerHolder = new ViewHolderCourseTitle(view);
        }else if(viewType == TYPE_ONE_N_VER){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_ver_lv,parent,false);
            recyclerHolder = new ViewHolderCourse(view);
        }else if(viewType == TYPE_ONE_N_HOR){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_hor_lv,parent,false);
            recyclerHolder = new ViewHolderSubject(view);
        }else if(viewType == TYPE_BIG_PIC){
            view = LayoutInflater.from(context).inflate(R.layout.item_college_big_pic_rv,parent,false);
            recyclerHolder = new ViewHolderSubjectBigPic(view);
        }

        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvh, int position) {
        // A header bind at position 0 gives -1 here; the header branch never reads index.
        final int index = position - 1;
        if(rvh instanceof ViewHolderTitle){
            final ViewHolderTitle vh = (ViewHolderTitle) rvh;
            // Rounding of the banner box by 3dp is applied only on Lollipop and later.
            ViewStyleSetter styleSetter = new ViewStyleSetter(vh.collegeTitleSwitchRl);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                styleSetter.setRound(BaseUtil.dip2px(context,3));
            }
            // A new horizontal layout manager is set on every header bind, while the category
            // adapter below is created and attached only once.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            vh.collegeTitleTypeRv.setLayoutManager(layoutManager);
            if(collegeTypeRvAdapter == null){
                collegeTypeRvAdapter = new CollegeTypeRvAdapter(context);
                vh.collegeTitleTypeRv.setAdapter(collegeTypeRvAdapter);
            }
            // Re-registered on every bind so clicks reach the current onItemClickTitleListener;
            // with no title listener set the click is dropped.
            collegeTypeRvAdapter.setOnItemClickListener(new CollegeTypeRvAdapter.OnItemClickTypeListener() {
                @Override
                public void clickTypeListener(int position) {
                    if(onItemClickTitleListener != null){
                        onItemClickTitleListener.clickTitleTypeListener(position);
                    }
                }
            });

            vh.collegeTitleSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickTitleListener != null){
                        onItemClickTitleListener.clickTitleSearchListener();
                    }
                }
            });

            vh.collegeTitleExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickTitleListener != null){
                        onItemClickTitleListener.clickTitleExchangeListener();
                    }
                }
            });

            if(collegeIndex != null){
                // The banner pager, dots, auto-scroll and dynamics strip are set up only when at
                // least one banner exists; with none, the banner box is hidden and the dynamics
                // strip keeps whatever visibility it had.
                if(collegeIndex.getBanner().size() > 0){
                    vh.collegeTitleSwitchRl.setVisibility(View.VISIBLE);

                    final ArrayList<String> imageItems=new ArrayList<>();
                    imageItems.clear();
                    for(int i=0;i<collegeIndex.getBanner().size();i++){
                        imageItems.add(collegeIndex.getBanner().get(i).getPic());
                    }

                    // A new pager adapter per bind; its page count is 1024 times the banner count
                    // so the banners appear to loop.
                    vh.collegeTitleSwitchVp.setAdapter(new HomePicturePagerAdapter(imageItems));
                    // Clears dots from an earlier bind so the container holds exactly one dot per
                    // banner, which onPageSelected relies on when it reads child i.
                    vh.collegeTitlePointContainer.removeAllViews();

                    if(imageItems != null && imageItems.size() > 0){
                        for(int i=0;i<imageItems.size();i++){
                            ImageView imageView = new ImageView(context);
                            imageView.setImageResource(R.drawable.switch_indicator_unselected);
                            if(i==0){
                                imageView.setImageResource(R.drawable.switch_indicator_selected);
                            }
                            // Each dot is 5dp square with a 10dp gap to its right, converted to
                            // pixels by BaseUtil.dip2px.
                            int p = BaseUtil.dip2px(context, 5);
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(p,p);
                            ll.rightMargin = BaseUtil.dip2px(context,10);
                            vh.collegeTitlePointContainer.addView(imageView,ll);
                        }

                        vh.collegeTitleSwitchVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Folds the virtual page index back to a banner index. With three
                                // banners, page 1537 gives 1537 % 3 = 1, so the second dot is
                                // selected and the others reset.
                                position %= imageItems.size();
                                for(int i=0;i<imageItems.size();i++){
                                    ImageView imageView = (ImageView) vh.collegeTitlePointContainer.getChildAt(i);
                                    imageView.setImageResource(R.drawable.switch_indicator_unselected);
                                    if(position == i){
                                        imageView.setImageResource(R.drawable.switch_indicator_selected);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Starts in the middle of the virtual range so the user can swipe either
                        // way for about 512 cycles. With three banners the count is 3072 and the
                        // start is 1536, and 1536 % 3 = 0 lands on the first banner, matching the
                        // dot selected above. With one banner the count is 1 and ViewPager clamps
                        // the request to page 0.
                        vh.collegeTitleSwitchVp.setCurrentItem(imageItems.size()*512);

                    }
                    // The task is created once, for the pager of the first header bind that has
                    // banners, and reused by later binds.
                    if(mAutoScrollTask == null){
                        mAutoScrollTask=new AutoScrollTask(vh.collegeTitleSwitchVp);
                        mAutoScrollTask.start();
                    }
                    // Pauses auto-scroll while a finger is down or moving and restarts the
                    // 3-second delay on release or cancel. Returning false leaves the event to the
                    // ViewPager, so manual swiping still works.
                    vh.collegeTitleSwitchVp.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch(event.getAction()){
                                case MotionEvent.ACTION_DOWN:
                                    mAutoScrollTask.stop();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    mAutoScrollTask.stop();
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    mAutoScrollTask.start();
                                    break;
                            }
                            return false;
                        }
                    });
                    if(dynamics!=null){
                        vh.collegeTitlelayout_dyamics.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(dynamics.getImage_url(), vh.tx, avatarOptions);
                        // The text is the nickname, then "正在学习", then the item title inside 《》.
                        vh.title.setText(dynamics.getNickname()+"正在学习《"+dynamics.getItemtitle()+"》");
                        vh.collegeTitlelayout_dyamics.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                collegeDyamicsClickListener.onClick(view);
                            }
                        });
                    }else{
                        vh.collegeTitlelayout_dyamics.setVisibility(View.GONE);
                    }

                }else {//未设置轮播图
                    vh.collegeTitleSwitchRl.setVisibility(View.GONE);
                }
            }
        }else if(rvh instanceof ViewHolder2_2){
            // The divider above this block is hidden only for the first entry right after the
            // header.
            ViewHolder2_2 vh = (ViewHolder2_2) rvh;
            final RecommendBeanNew recommendBean = recommendBeanNews.get(index);
            if(index == 0){
                vh.line.setVisibility(View.GONE);
            }else {
                vh.line.setVisibility(View.VISIBLE);
            }

            vh.collegeTitle2_2.setText(recommendBean.getTitle());
            // A new grid adapter per bind over this entry's content list; the click handler
            // indexes the same list with the grid position.
            vh.collegeTitleGv2_2.setAdapter(new CollegeHotGvAdapter(context,recommendBean.getContent()));
            vh.collegeTitleGv2_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    if(onItemClickSubjectOrCourseListener != null){
                        if("1".equals(recommendBean.getType())){//1专栏
                            // Columns whose bought_area is 1 go to the buy-area callback instead
                            // of the normal column callback.
                            if(1==recommendBean.getContent().get(postion).getBought_area()){//不在购买地区
                                onItemClickSubjectOrCourseListener.clickSubjectBuyAreaListener(recommendBean.getContent().get(postion).getId(),recommendBean.getContent().get(postion).getTitle());
                            }else{
                                onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(postion).getId(),recommendBean.getContent().get(postion).getTitle());
                            }

                        }else if("2".equals(recommendBean.getType())){//2课程
                            // getSid is passed as the pid argument of clickCourseListener.
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(postion).getId(),recommendBean.getContent().get(postion).getSid(),recommendBean.getContent().get(postion).getTitle(),recommendBean.getContent().get(postion).getIsvideo());

                        }
                    }
                }
            });

        }else if(rvh instanceof ViewHolder3_2){
            ViewHolder3_2 vh = (ViewHolder3_2) rvh;
            final RecommendBeanNew recommendBean = recommendBeanNews.get(index);

            vh.collegeTitle3_2.setText(recommendBean.getTitle());
            // Routes clicks like the two-by-two block, but without the bought_area check.
            vh.collegeTitleGv3_2.setAdapter(new College3_2GvAdapter(context,recommendBean.getContent()));
            vh.collegeTitleGv3_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    if(onItemClickSubjectOrCourseListener != null){
                        if("1".equals(recommendBean.getType())){//1专栏
                            onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(postion).getId(),recommendBean.getContent().get(postion).getTitle());
                        }else if("2".equals(recommendBean.getType())){//2课程
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(postion).getId(),recommendBean.getContent().get(postion).getSid(),recommendBean.getContent().get(postion).getTitle(),recommendBean.getContent().get(postion).getIsvideo());
                        }
                    }
                }
            });
        }else if(rvh instanceof ViewHolderCourseTitle){
            ViewHolderCourseTitle vh = (ViewHolderCourseTitle) rvh;
            // Heading rows only set their text; the holder's line view is left as inflated.
            vh.collegeCourseTitle.setText(recommendBeanNews.get(index).getTitle());
        }else if(rvh instanceof ViewHolderCourse){
            final ViewHolderCourse vh = (ViewHolderCourse) rvh;
            if(recommendBeanNews.get(index).isShowLine()){
                vh.line.setVisibility(View.VISIBLE);
            }else {
                vh.line.setVisibility(View.GONE);
            }

            // Course, column and big-picture rows all show the bought label only when is_bought is
            // exactly 1.
            if(1 == recommendBeanNews.get(index).getIs_bought()){//购买标签
                vh.courseLabel.setVisibility(View.VISIBLE);
            }else{
                vh.courseLabel.setVisibility(View.GONE);
            }

            vh.courseTitle.setText(recommendBeanNews.get(index).getTitledesc());
            // Concatenating with "" yields a String, so the CharSequence overload of setText is
            // used for the play count.
            vh.courseListenNum.setText(""+recommendBeanNews.get(index).getPlay_num());
            vh.courseTypeName.setText("《"+recommendBeanNews.get(index).getSname()+"》");
            // Shows up to two tags: none hides both labels, one shows only the first, and two or
            // more show the first two and ignore the rest.
            if(recommendBeanNews.get(index).getTags().size() == 0){
                vh.courseType1.setVisibility(View.GONE);
                vh.courseType2.setVisibility(View.GONE);
            }else if(recommendBeanNews.get(index).getTags().size() >= 1){
                vh.courseType1.setVisibility(View.VISIBLE);
                vh.courseType1.setText(recommendBeanNews.get(index).getTags().get(0));
                if(recommendBeanNews.get(index).getTags().size() >= 2){
                    vh.courseType2.setVisibility(View.VISIBLE);
                    vh.courseType2.setText(recommendBeanNews.get(index).getTags().get(1));
                }else {
                    vh.courseType2.setVisibility(View.GONE);
                }
            }
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(index).getImg(), vh.coursePic, options, null);
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // index is captured at bind time and the entry is read when the click fires;
                    // notifyDataSetChanged rebinds rows, so the index follows list rebuilds.
                    onItemClickSubjectOrCourseListener.clickCourseListener(recommendBeanNews.get(index).getId(),recommendBeanNews.get(index).getSid(),recommendBeanNews.get(index).getTitle(),recommendBeanNews.get(index).getIsvideo());
                }
            });

        }else if(rvh instanceof ViewHolderSubject){
            final ViewHolderSubject vh = (ViewHolderSubject) rvh;
            if(recommendBeanNews.get(index).isShowLine()){
                vh.line.setVisibility(View.VISIBLE);
            }else {
                vh.line.setVisibility(View.GONE);
            }

            vh.courseTitle.setText(recommendBeanNews.get(index).getTitle());
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(index).getImg(), vh.coursePic, options, null);

            if(1 == recommendBeanNews.get(index).getIs_bought()){//购买标签
                vh.courseLabel.setVisibility(View.VISIBLE);
            }else{
                vh.courseLabel.setVisibility(View.GONE);
            }


            // Keytype "2" shows the price per year with a subscriber count ("人订阅"); any other
            // keytype shows a plain price with a buyer count ("人购买"). Prices go through
            // UIUtil.getPriceNo0 first.
            if("2".equals(recommendBeanNews.get(index).getKeytype())){
                vh.coursePrice.setText("¥"+UIUtil.getPriceNo0(recommendBeanNews.get(index).getPrice())+"/年");
                vh.courseSubscribe.setText(recommendBeanNews.get(index).getCount()+"人订阅");
            }else {
                vh.coursePrice.setText("¥"+UIUtil.getPriceNo0(recommendBeanNews.get(index).getPrice()));
                vh.courseSubscribe.setText(recommendBeanNews.get(index).getCount()+"人购买");
            }
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(index).getId(),recommendBeanNews.get(index).getTitle());
                }
            });

        }else if(rvh instanceof ViewHolderSubjectBigPic){
            // Big-picture column rows bind exactly like ViewHolderSubject rows; only the inflated
            // layout differs.
            final ViewHolderSubjectBigPic vh = (ViewHolderSubjectBigPic) rvh;
            if(recommendBeanNews.get(index).isShowLine()){
                vh.line.setVisibility(View.VISIBLE);
            }else {
                vh.line.setVisibility(View.GONE);
            }

            vh.courseTitle.setText(recommendBeanNews.get(index).getTitle());
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(index).getImg(), vh.coursePic, options, null);
            if(1 == recommendBeanNews.get(index).getIs_bought()){//购买标签
                vh.courseLabel.setVisibility(View.VISIBLE);
            }else{
                vh.courseLabel.setVisibility(View.GONE);
            }

            if("2".equals(recommendBeanNews.get(index).getKeytype())){
                vh.coursePrice.setText("¥"+UIUtil.getPriceNo0(recommendBeanNews.get(index).getPrice())+"/年");
                vh.courseSubscribe.setText(recommendBeanNews.get(index).getCount()+"人订阅");
            }else {
                vh.coursePrice.setText("¥"+UIUtil.getPriceNo0(recommendBeanNews.get(index).getPrice()));
                vh.courseSubscribe.setText(recommendBeanNews.get(index).getCount()+"人购买");
            }
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(index).getId(),recommendBeanNews.get(index).getTitle());
                }
            });

        }
    }

    /**
     * options serves every row and banner-list image load in this adapter; avatarOptions only the
     * dynamics avatar.
     */
    DisplayImageOptions options,avatarOptions;

    /**
     * Null until the header is first bound with banners; setSwitchPicStart and setSwitchPicStop do
     * nothing while it is null.
     */
    AutoScrollTask mAutoScrollTask=null;
    //用于在首页轮播图当前页进行自动滚动功能
    class AutoScrollTask implements Runnable {
        /**
         * The pager this task advances; start, stop and run all go through the application's
         * main-thread handler, so run executes on the UI thread.
         */
        ViewPager viewPager;
        public AutoScrollTask(ViewPager viewPager) {
            this.viewPager = viewPager;
        }
        public void start() {
            // Removing any pending post first means repeated start calls never queue two runs, so
            // the interval stays at 3000 ms.
            stop();
            DingdingApplication.getInstance().getMainThreadHandler().postDelayed(this, 3000);
        }
        public void stop() {
            DingdingApplication.getInstance().getMainThreadHandler().removeCallbacks(this);
        }

        @Override
        public void run() {
            // Advances one page with animation and reschedules itself, a loop that lasts until
            // stop removes the pending post. The page index keeps growing inside the virtual range
            // and onPageSelected folds it back to a banner.
            int currentItem = viewPager.getCurrentItem()+1;
            viewPager.setCurrentItem(currentItem, true);
            start();
        }
    }

    /**
     * Pages over banner image urls, repeating them across a large virtual range so the pager can
     * be swiped in circles.
     */
    class HomePicturePagerAdapter extends PagerAdapter {
        ArrayList<String> imageItems;
        DisplayImageOptions options;

        public HomePicturePagerAdapter(ArrayList<String> imageItems) {
            this.imageItems = imageItems;
            options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        }

        @Override
        public int getCount() {
            // A null list gives 0 pages and a single banner 1, so one image neither loops nor
            // swipes; otherwise 1024 pages per banner, e.g. 3 banners give 3072 pages.
            return imageItems == null ? 0 : imageItems.size() == 1 ? 1 : imageItems.size() * 1024;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // suffices.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Maps the virtual page to a real banner; that index is also captured for the click,
            // so with three banners page 1537 shows and opens banner 1.
            position %= imageItems.size();
            ImageLoader.getInstance().displayImage(imageItems.get(position), imageView, options, null);
            container.addView(imageView);
            final int finalPosition = position;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads collegeIndex when the click happens; the url list was built from
                    // getBanner in the same order, so finalPosition indexes both.
                    if(collegeIndex != null){
                        if(collegeIndex.getBanner() != null && collegeIndex.getBanner().size()>0){
                            if(onItemClickTitleListener != null){
                                onItemClickTitleListener.clickTitleSwitchListener(collegeIndex.getBanner().get(finalPosition).getUrl());
                            }
                        }
                    }

                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view made in instantiateItem, so only pages near the current one stay
            // attached.
            container.removeView((View) object);
        }

    }

    /**
     * Holds the header views; tx and title are the avatar and text inside the dynamics strip.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder{
        public View rootView;

        public ImageButton collegeTitleExchange,collegeTitleSearch;
        public ViewPager collegeTitleSwitchVp;
        public LinearLayout collegeTitlePointContainer;
        public RelativeLayout collegeTitleSwitchRl,collegeTitlelayout_dyamics;
        public RecyclerView collegeTitleTypeRv;
        public ImageView tx;
        public TextView title;

        public ViewHolderTitle(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeTitleExchange = (ImageButton) itemView.findViewById(R.id.collegeTitleExchange);
            collegeTitleSearch = (ImageButton) itemView.findViewById(R.id.collegeTitleSearch);
            collegeTitleSwitchVp = (ViewPager) itemView.findViewById(R.id.collegeTitleSwitchVp);
            collegeTitlePointContainer = (LinearLayout) itemView.findViewById(R.id.collegeTitlePointContainer);
            collegeTitleSwitchRl = (RelativeLayout) itemView.findViewById(R.id.collegeTitleSwitchRl);
            collegeTitleTypeRv = (RecyclerView) itemView.findViewById(R.id.collegeTitleTypeRv);
            collegeTitlelayout_dyamics=(RelativeLayout)itemView.findViewById(R.id.collegeTitlelayout_dyamics);
            tx=(ImageView)itemView.findViewById(R.id.tx);
            title=(TextView)itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holder for two-by-two blocks: a heading, a divider hidden for the first entry, and a grid
     * that does not scroll by itself.
     */
    public static class ViewHolder2_2 extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;

        public TextView collegeTitle2_2;
        public NoScrollGridView collegeTitleGv2_2;

        public ViewHolder2_2(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            collegeTitle2_2 = (TextView) itemView.findViewById(R.id.collegeTitle2_2);
            collegeTitleGv2_2 = (NoScrollGridView) itemView.findViewById(R.id.collegeTitleGv2_2);
        }
    }

    /**
     * Holder for style "3" and "4" blocks: a heading and a grid that does not scroll by itself.
     */
    public static class ViewHolder3_2 extends RecyclerView.ViewHolder{
        public View rootView;

        public TextView collegeTitle3_2;
        public NoScrollGridView collegeTitleGv3_2;

        public ViewHolder3_2(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeTitle3_2 = (TextView) itemView.findViewById(R.id.collegeTitle3_2);
            collegeTitleGv3_2 = (NoScrollGridView) itemView.findViewById(R.id.collegeTitleGv3_2);
        }
    }

    /**
     * Caches the title and non-scrolling list views of a vertical one-row list layout by id.
     */
    public static class ViewHolder1_n_ver extends RecyclerView.ViewHolder{
        public View rootView;

        public TextView collegeTitle1_n_ver;
        public NoScrollListView collegeTitleLv1_n_ver;

        public ViewHolder1_n_ver(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeTitle1_n_ver = (TextView) itemView.findViewById(R.id.collegeTitle1_n_ver);
            collegeTitleLv1_n_ver = (NoScrollListView) itemView.findViewById(R.id.collegeTitleLv1_n_ver);
        }
    }

    /**
     * Caches the title and non-scrolling list views of a horizontal one-row list layout by id.
     */
    public static class ViewHolder1_n_hor extends RecyclerView.ViewHolder{
        public View rootView;

        public TextView collegeTitle1_n_hor;
        public NoScrollListView collegeTitleLv1_n_hor;

        public ViewHolder1_n_hor(View itemView) {
            super(itemView);
            rootView = itemView;
            collegeTitle1_n_hor = (TextView) itemView.findViewById(R.id.collegeTitle1_n_hor);
            collegeTitleLv1_n_hor = (NoScrollListView) itemView.findViewById(R.id.collegeTitleLv1_n_hor);
        }
    }

    /**
     * Holder for heading entries built with "5".
     */
    public static class ViewHolderCourseTitle extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;

        public TextView collegeCourseTitle;

        public ViewHolderCourseTitle(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            collegeCourseTitle = (TextView) itemView.findViewById(R.id.collegeCourseTitle);
        }
    }

    /**
     * Holder for style "6" course rows: image, bought label, up to two tag labels, title, play
     * count and series name.
     */
    public static class ViewHolderCourse extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;

        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseType1,courseType2,courseTitle,courseListenNum,courseTypeName;

        public ViewHolderCourse(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            coursePic = (RoundImageView) itemView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) itemView.findViewById(R.id.courseLabel);
            courseType1 = (TextView) itemView.findViewById(R.id.courseType1);
            courseType2 = (TextView) itemView.findViewById(R.id.courseType2);
            courseTitle = (TextView) itemView.findViewById(R.id.courseTitle);
            courseListenNum = (TextView) itemView.findViewById(R.id.courseListenNum);
            courseTypeName = (TextView) itemView.findViewById(R.id.courseTypeName);
        }
    }

    /**
     * Holder for style "7" column rows; price and count texts depend on the entry's keytype.
     */
    public static class ViewHolderSubject extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;

        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle,coursePrice,courseSubscribe;

        public ViewHolderSubject(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            coursePic = (RoundImageView) itemView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) itemView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) itemView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) itemView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) itemView.findViewById(R.id.coursePrice);
        }
    }

    /**
     * Holder for style "8" rows; same view ids as ViewHolderSubject in a larger-picture layout.
     */
    public static class ViewHolderSubjectBigPic extends RecyclerView.ViewHolder{
        public View rootView;
        public View line;

        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle,coursePrice,courseSubscribe;

        public ViewHolderSubjectBigPic(View itemView) {
            super(itemView);
            rootView = itemView;
            line = itemView.findViewById(R.id.line);
            coursePic = (RoundImageView) itemView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) itemView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) itemView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) itemView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) itemView.findViewById(R.id.coursePrice);
        }
    }


    /**
     * 点击标题栏的回调
     */
    public interface OnItemClickTitleListener {
        /**
         * Called by the search button in the header.
         */
        void clickTitleSearchListener();
        /**
         * Called by the exchange button in the header.
         */
        void clickTitleExchangeListener();
        /**
         * Receives the position reported by the category adapter.
         */
        void clickTitleTypeListener(int position);
        /**
         * Receives the url of the tapped banner.
         */
        void clickTitleSwitchListener(String url);
    }
    /**
     * Optional; every call site checks it for null.
     */
    OnItemClickTitleListener onItemClickTitleListener;

    /**
     * 点击专栏或课程的回调
     */
    public interface OnItemClickSubjectOrCourseListener{
        /**
         * Called for column taps in grids and for single column and big-picture rows.
         */
        void clickSubjectListener(String id,String subjectName);
        /**
         * Called only from two-by-two grids, for columns whose bought_area is 1.
         */
        void clickSubjectBuyAreaListener(String id,String subjectName);
        /**
         * pid receives the content's sid.
         */
        void clickCourseListener(String id,String pid,String courseName,String isvideo);
    }
    /**
     * Receives every course and column click, from the grids and from the single rows.
     */
    OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;

    public void setOnItemClickTitleListener(OnItemClickTitleListener onItemClickTitleListener) {
        this.onItemClickTitleListener = onItemClickTitleListener;
    }

    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener) {
        this.onItemClickSubjectOrCourseListener = onItemClickSubjectOrCourseListener;
    }
    /**
     * Stores the dynamics data and rebinds every row, so the header shows or hides the strip.
     */
    public void setDymics(Dynamics dynamics){
        this.dynamics=dynamics;
        notifyDataSetChanged();
    }
    /**
     * Lets the owner resume banner auto-scroll; the next page turn comes 3 seconds later.
     */
    public void setSwitchPicStart(){
        if(mAutoScrollTask != null){
            mAutoScrollTask.start();
        }
    }

    /**
     * Cancels the pending page turn, so the banner stays put until start is called again.
     */
    public void setSwitchPicStop(){
        if(mAutoScrollTask != null){
            mAutoScrollTask.stop();
        }
    }

}

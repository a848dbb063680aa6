/*
 * Shows a list of App entries, each with a name, an icon and an edit marker, and lets them be
 * reordered by dragging while edit mode is on. startEditMode and cancelEditMode flip isEditMode
 * and recolor the rows currently attached to the given RecyclerView, and onBindViewHolder reads
 * the same flag for the edit marker. In edit mode, a long click, or a move that comes more than
 * SPACE_TIME ms after the touch went down, hands the row's holder to the ItemTouchHelper, and
 * onItemMove then reorders mMyAppItems in place.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.infostream.helper.OnItemMoveListener;
import org.lanvavo.dingoa.util.AppUtil;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {
    private LayoutInflater mInflater;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * The caller's list is held directly, so the reordering done by onItemMove changes it too.
     */
    private List<App> mMyAppItems;
    private boolean isEditMode;
    private View.OnClickListener mItemClickListener;
    private DisplayImageOptions options2;
    private RecyclerView recyclerView;
    /**
     * Time of the last ACTION_DOWN in edit mode, reset to 0 on up or cancel.
     */
    private long startTime;

    /**
     * Minimum ms between touch-down and a move before dragging starts.
     */
    private static final long SPACE_TIME = 100;
    final private static long ANIM_TIME = 360;

    public AppAdapter(Context context,ItemTouchHelper itemTouchHelper,List<App> myAppItems,RecyclerView recyclerView) {
        mInflater = LayoutInflater.from(context);
        mItemTouchHelper = itemTouchHelper;
        mMyAppItems = myAppItems;
        this.recyclerView = recyclerView;

        // Used only for network icons, cached on disk and not in memory.
        options2 = new DisplayImageOptions.Builder()//应用图标
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.app_item, parent,false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        App app = mMyAppItems.get(position);

        myViewHolder.textView.setText(app.getApp_name());
        setAppIcon(myViewHolder.appimg,app);

        if (isEditMode) {
            myViewHolder.imgEdit.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imgEdit.setVisibility(View.INVISIBLE);
        }

        //===========================处理事件======================
        myViewHolder.item_layout.setTag(myViewHolder);
        // The holder is stored as the plain tag for the touch and long-click listeners, and the
        // App is stored under R.id.TAG.
        myViewHolder.item_layout.setTag(R.id.TAG, app);

        myViewHolder.item_layout.setOnClickListener(mItemClickListener);
        myViewHolder.item_layout.setOnLongClickListener(myitemLongClickListener);
        myViewHolder.item_layout.setOnTouchListener(myitemTouchListener);
    }

    private void setAppIcon(ImageView imageView,App app){
        int img_id = AppUtil.getAppImgId(app.getApp_name());

        // A positive id from AppUtil means a bundled icon exists for this name; otherwise the icon
        // URL is loaded.
        if (img_id>0){ //显示本地图标
            imageView.setImageResource(img_id);
        }
        else{ //显示网络图标
            ImageLoader.getInstance().displayImage(app.getIcon(), imageView, options2);
        }

    }

    @Override
    public int getItemCount() {
        return mMyAppItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the rows in between. For example, moving 0 to 2 in
        // [A, B, C] gives [B, C] and then [B, C, A].
        App app = mMyAppItems.get(fromPosition);
        mMyAppItems.remove(fromPosition);
        mMyAppItems.add(toPosition, app);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 开始编辑模式
     */
    public void startEditMode(RecyclerView parent) {
        // Only children attached right now are recolored; rows bound later pick up the edit marker
        // from isEditMode but not the background.
        isEditMode = true;
        int visibleChildCount = parent.getChildCount();
        int totalChildCount = mMyAppItems.size();
        for (int i = 0; i < visibleChildCount ; i++) {
                View view = parent.getChildAt(i);
                View item_layout = view.findViewById(R.id.item_layout);
                item_layout.setBackgroundColor(0xFFF6F6F6);
        }
    }

    /**
     * 取消编辑模式
     */
    public void cancelEditMode(RecyclerView parent) {
        isEditMode = false;
        int visibleChildCount = parent.getChildCount();
        for (int i = 0; i < visibleChildCount; i++) {
                View view = parent.getChildAt(i);
                View item_layout = view.findViewById(R.id.item_layout);
                item_layout.setBackgroundColor(Color.WHITE);
        }

    }

    private View.OnTouchListener myitemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v,MotionEvent event) {
            // Returns false in all cases, so click and long-click handling still receive the
            // touch.
            if (isEditMode) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startTime = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
                        // For example, a move 150 ms after touch-down starts a drag, while one at
                        // 80 ms does not.
                        if(System.currentTimeMillis() - startTime > SPACE_TIME) {
                            mItemTouchHelper.startDrag(myViewHolder);
                        }
                        break;
                }
            }
            return false;
        }
    };

    private View.OnLongClickListener myitemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
            if (isEditMode) {
                mItemTouchHelper.startDrag(myViewHolder);
            }

            // Returning true consumes the long click even when edit mode is off.
            return true;
        }
    };

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView appimg;
        private ImageView imgEdit;
        private View item_layout;


        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.name);
            appimg = (ImageView) itemView.findViewById(R.id.appimg);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_edit);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }

    public void setOnMyChannelItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Callback shape that takes the clicked view and its position.
     */
    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }
}

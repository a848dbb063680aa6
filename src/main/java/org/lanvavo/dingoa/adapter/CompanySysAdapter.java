/*
 * Shows a list of RuleImage files as RecyclerView rows with a title, a formatted size, a publish
 * date, the publisher and a thumbnail loaded through ImageLoader. setFilesList must supply the
 * list before any row binds. It also resets allshowImage to one placeholder ImageView per file,
 * and each binding puts that row's thumbnail view into the slot at its position. Taps and long
 * taps go to the two listeners passed to the constructor, which find the row through the
 * R.id.index tag on work_lay.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.RuleImage;

public class CompanySysAdapter extends RecyclerView.Adapter<CompanySysAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept the same length as filesList, holding one ImageView per file; getAllImageView returns
     * it.
     */
    private ArrayList<ImageView> allshowImage = new ArrayList<ImageView>();
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private ArrayList<RuleImage> filesList;
    DisplayImageOptions options;
    
    @Override
    public int getItemCount() {
        return filesList==null?0:filesList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    public CompanySysAdapter(Context mContext,View.OnClickListener onClickListener,View.OnLongClickListener onLongClickListener) {
        this.mContext = mContext;
        this.clickListener=onClickListener;
        this.longClickListener=onLongClickListener;
        this.options = new DisplayImageOptions.Builder()
    			.showImageOnLoading(R.drawable.headtest)
    			.showImageForEmptyUri(R.drawable.headtest)
    			.showImageOnFail(R.drawable.headtest)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.cacheInMemory(true).cacheOnDisk(true)
    			.displayer(new RoundedBitmapDisplayer(6))
    			.build();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder,position);
    }

    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;

            View itemview = LayoutInflater.from(mContext).inflate(R.layout.listitem_file_choose, parent, false);
            holder = new MyViewHolder(itemview);
      

        return holder;
    }

  
    /**
     * The last row hides its bottom divider and every other row shows it, so a recycled row gets
     * its divider back.
     */
    private void setData(final MyViewHolder holder, final int position) {


        if (position == filesList.size()-1){
            holder.bottomdivider.setVisibility(View.GONE);
        }else{
            holder.bottomdivider.setVisibility(View.VISIBLE);
        }

        // The listeners are shared across rows, so this position tag is how they tell which file
        // was touched.
        holder.work_lay.setTag(R.id.index,position);
        holder.work_lay.setOnClickListener(clickListener);
        holder.work_lay.setOnLongClickListener(longClickListener);
        final RuleImage rule = filesList.get(position);
        if (rule!=null){
            String title = rule.getTitle();
            holder.fileNameTx.setText(title);

            // The file size is converted to Long and passed to FileTypeUtils to be formatted for
            // display.
            Long size = Long.valueOf(rule.getFile_size());
            holder.fileSizeTx.setText(new FileTypeUtils().formatFileSize(size));

            String create_time = rule.getCreate_time();
            // Times longer than ten characters keep their first ten with dashes turned into dots,
            // so "yyyy-MM-dd hh:mm" becomes "yyyy.MM.dd"; shorter values are shown as they are.
            if(create_time.length()>10){
                create_time=create_time.substring(0, 10).replace("-", ".");
                holder.fileInfoTx.setText(create_time+" 发布人："+rule.getUserNick());
            }else{
                holder.fileInfoTx.setText(rule.getCreate_time()+" 发布人："+rule.getUserNick());
            }


            // The thumbnail URL is a fixed host prefix followed by the file's image path.
            String image = "https://files.example/"+rule.getImage();
            ImageLoader.getInstance().displayImage(image, holder.typeImg, options);

            // Replaces the slot at this position and keeps the list size unchanged. setFilesList
            // must have filled the slots first, or remove throws.
            allshowImage.remove(position);
            allshowImage.add(position, holder.typeImg);
        }
    }

    public ArrayList getAllImageView(){
        return allshowImage;
    }

    /**
     * Keeps the list by reference and refills allshowImage; a null list throws in the loop, and
     * the RecyclerView is not notified here.
     */
    public void setFilesList(ArrayList<RuleImage> list) {
        this.filesList = list;
        this.allshowImage.clear();
        for (RuleImage file : list) {
            allshowImage.add(new ImageView(mContext));
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {


		TextView fileInfoTx;
        TextView fileNameTx;
        TextView fileSizeTx;
        CheckBox fileSelectCheck;
        ImageView typeImg;
        View work_lay, bottomdivider;

        public MyViewHolder(View itemView) {
            super(itemView);
            fileInfoTx = (TextView) itemView.findViewById(R.id.file_info_tx);
            fileNameTx = (TextView) itemView.findViewById(R.id.file_name_tx);
            fileSizeTx = (TextView) itemView.findViewById(R.id.file_size_tx);
            fileSelectCheck =  (CheckBox) itemView.findViewById(R.id.sel_img);
            // The checkbox in the file-choose layout is hidden in every row.
            fileSelectCheck.setVisibility(View.GONE);
            typeImg = (ImageView) itemView.findViewById(R.id.file_type_img);
            work_lay = itemView.findViewById(R.id.work_lay);
            bottomdivider = itemView.findViewById(R.id.bottomdivider);

        }

    }
}

/*
 * Shows FileInfo rows in a RecyclerView, each with a type icon, name, size, time and a selection
 * mark. The caller owns both the file list and the selected list, passing them in through the
 * constructor and setters. The adapter reads them again on every bind, so after a setter the
 * caller must notify the adapter before rows change. Tapping the selection mark goes to the
 * caller's listener with the FileInfo as the view tag, and tapping the type icon opens the file
 * details screen.
 */
package com.brirobex.filemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.R;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.filemanager.FileInfo;

import java.util.List;

import xtom.frame.util.PrefsUtil;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private LayoutInflater inflater;
	private List<FileInfo> files;
	private List<FileInfo> selectedItems;
	/**
	 * When true, the first row shows its top view and every other row hides it.
	 */
	private boolean showTopView = false; 


	/**
	 * Attached to a row's selection image only if it was set before that row was bound.
	 */
	private View.OnClickListener clickListener;

	public FileListAdapter(Context context, List<FileInfo> files, boolean showTopView)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.files = files;
		this.showTopView = showTopView;
	}

	public boolean isEmpty()
	{
		return files == null || files.size() == 0;
	}

	public void setSelectedItems(List<FileInfo> selectedItems)
	{
		this.selectedItems = selectedItems;
	}

	public void setClickListener(View.OnClickListener clickListener) 
	{
		this.clickListener = clickListener;
	} 
	
	public void setFiles(List<FileInfo> files )
	{
		this.files = files;
	}
	
	@Override 
	public int getItemCount()
	{
		return files == null ? 0 : files.size(); 
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	class FileViewHolder extends RecyclerView.ViewHolder
	{
		TextView nameText;
		TextView sizeText;
		TextView timeText;
		ImageView selectImage;
		ImageView typeImage;
		View bottomView;
		View topView;
		View fileLayout;

		public FileViewHolder(View view)
		{
			super(view);
			nameText = (TextView) view.findViewById(R.id.file_nametxt);
			sizeText = (TextView) view.findViewById(R.id.file_sizetxt);
			timeText = (TextView) view.findViewById(R.id.file_timetxt);
			selectImage = (ImageView) view.findViewById(R.id.selimg);
			typeImage = (ImageView) view.findViewById(R.id.typeiconimg);
			bottomView = view.findViewById(R.id.bottomview);
			topView = view.findViewById(R.id.topview);
		 	fileLayout = view.findViewById(R.id.filelay);
		}
	}

	@Override
	public FileViewHolder onCreateViewHolder(ViewGroup parent, int position)
	{
		return createItemHolder(parent, position);
	}

	/**
	 * Every row uses the file_item layout. The second argument is really the view type, not a list
	 * position, and is not used.
	 */
	public FileViewHolder createItemHolder(ViewGroup parent, int position)
	{ 
		return new FileViewHolder(inflater.inflate(R.layout.file_item, parent, false));
	} 

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast holds because createItemHolder is the only place holders are made.
		bindItem((FileViewHolder) holder, position);
	}

	public void bindItem(FileViewHolder holder, int position) 
	{
		
		// n is the last index. With three files, position 2 shows the bottom view and positions 0
		// and 1 hide it. A single file at position 0 shows the bottom view, and also the top view
		// when showTopView is set.
		int n = getItemCount() - 1;
		// Visibility is set in both branches because holders are recycled and may carry the state
		// of an earlier row.
		if (position == 0 && showTopView)
		 holder.topView.setVisibility(View.VISIBLE);
		else holder.topView.setVisibility(View.GONE);

		if (position == n)
		{
			holder.bottomView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bottomView.setVisibility(View.GONE);
		}
		FileInfo file = files.get(position); 
		holder.nameText.setText(file.getName());  
		// Types 1 to 4 and 6 to 8 each pick their own icon. Any other value, 5 included, falls to
		// the generic icon.
		if(file.getType() == 1)
			holder.typeImage.setImageResource(R.drawable.file_word);
		else if(file.getType() == 2)
			holder.typeImage.setImageResource(R.drawable.file_excel);
		else if(file.getType() == 3)
			holder.typeImage.setImageResource(R.drawable.file_ppt);
		else if(file.getType() == 4)
			holder.typeImage.setImageResource(R.drawable.file_pdf);
		else if(file.getType() == 6)
			holder.typeImage.setImageResource(R.drawable.file_mp3);
		else if(file.getType() == 7)
			holder.typeImage.setImageResource(R.drawable.file_video);
		else if(file.getType()==8)
            holder.typeImage.setImageResource(R.drawable.file_txt);
        
		else
			holder.typeImage.setImageResource(R.drawable.file_other);
		
		
		
		holder.sizeText.setText(file.getSizeString());
		holder.timeText.setText(file.getTimeString());
		boolean selected = false;  
		// Matching is by name alone, so every row whose name equals a selected item's name shows
		// the selected mark.
		if (selectedItems != null && selectedItems.size() > 0)
		{
			for (FileInfo sel : selectedItems) 
			{
				if (sel.getName().equals(file.getName()))
				{
					selected = true;
					break;
				}
			}
		}
		if (selected) 
		{
			holder.selectImage.setImageResource(R.drawable.file_icon_sel);
		}
		else
		{
			holder.selectImage.setImageResource(R.drawable.file_icon_nor);
		}
		if (clickListener != null)
		{
			// The tag carries the bound FileInfo so one shared listener can tell which row was
			// tapped.
			holder.selectImage.setTag(file);
			holder.selectImage.setOnClickListener(clickListener);
		}
     	// The detail listener reads the tag only at click time, so setting the tag after the
     	// listener still works.
     	holder.typeImage.setOnClickListener(infoClickListener);
	 	holder.typeImage.setTag(file);
	}
	
	
	//文件详情
	private View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FileInfo fileInfo = (FileInfo) view.getTag();
			Intent it = new Intent(view.getContext(), DdFileInfoActivity.class);
			it.putExtra("local_path", fileInfo.getPath());
			it.putExtra("file_size", fileInfo.getSize());
			it.putExtra("file_name", fileInfo.getName());
			it.putExtra("myuid", PrefsUtil.getString2(view.getContext(), "userId"));
			it.putExtra("need_complete_broadcast",false);
			view.getContext().startActivity(it); 
		}
	};

}

/*
 * Shows one cloud disk's contents as a RecyclerView with a fixed header row followed by one row
 * per folder or file. Position 0 is always the header, so list item i sits at adapter position i +
 * 1. The header shows used/capacity text, a percentage bar and expiration state, plus a search
 * entry and, when isMine is set, an extra entry. Binding the header stores its views in fields, so
 * setTitleProgress can later refresh the usage figures in place without a rebind. Row, search and
 * extra-entry clicks are passed to the registered listener, with "1" marking a folder and "2" a
 * file.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeUtils2;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.util.TimeUtil;

public class DingCloudDiskDetailsRvAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Backs every row after the header: adapter position p reads datas.get(p - 1).
     */
    ArrayList<FolderOrFileBean> datas;
    /**
     * An empty expiration means no countdown and shows end_data as a validity date if present. "0"
     * means expired. Any other value is read as a day count.
     */
    String end_data, expiration;
    /**
     * Raw sizes fed to formatFileSize and to the percentage used * 100 / capacity.
     */
    long capacity = 0, used = 0;
    boolean isMine;
    /**
     * View type codes; 0 is left as the fallback for rows whose type string is neither "0" nor
     * "1".
     */
    static final int TYPE_TITLE = 1;
    static final int TYPE_FOLDER = 2;
    static final int TYPE_FILE = 3;
    /**
     * These four hold the header's views from its last bind. They stay null until the header is
     * first bound, and until then setTitleProgress only records the new values.
     */
    ProgressBar titleProgress;
    TextView titleMemory;
    TextView titleEndTimeTv;
    TextView titleValidityTimeTv;


    public DingCloudDiskDetailsRvAdapter(Context context, ArrayList<FolderOrFileBean> datas, boolean isMine, long capacity,
                                         long used, String expiration, String end_data) {
        this.context = context;
        this.datas = datas;
        this.isMine = isMine;
        this.capacity = capacity;
        this.used = used;
        this.expiration = expiration;
        this.end_data = end_data;

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so even a null list shows the header row.
        return datas == null ? 1 : datas.size() + 1;
    }

    /**
     * A null argument is ignored and the current list stays on screen.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * A zero capacity makes the whole call a no-op, so the stored values and header keep their
     * previous figures and the percentage never divides by zero here.
     */
    public void setTitleProgress(long newCapacity, long newUsed, String expiration, String end_data) {
        if (newCapacity == 0) {
            return;
        }
        capacity = newCapacity;
        used = newUsed;
        this.expiration = expiration;
        this.end_data = end_data;
        // When the header has not been bound yet, the stored values are applied by the next
        // onBindViewHolder.
        if (titleMemory != null) {
            titleMemory.setText(FileUtils2.formatFileSize(used) + "/" + FileUtils2.formatFileSize(capacity));
            try {
                // Percentage in long arithmetic before the int cast. For example, used 300 and
                // capacity 1200 give 30000 / 1200 = 25. Any exception here is swallowed and the
                // bar keeps its old value.
                titleProgress.setProgress((int) ((used * 100) / capacity));
            } catch (Exception e) {
                e.toString();
            }
            // Same expiration rule as in onBindViewHolder; the two blocks must change together to
            // keep the header consistent.
            if (TextUtils.isEmpty(expiration)) {
                titleEndTimeTv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(end_data)) {
                    titleValidityTimeTv.setVisibility(View.VISIBLE);
                    titleValidityTimeTv.setText("有效期" + end_data);
                } else {
                    titleValidityTimeTv.setVisibility(View.GONE);
                }
            } else {
                if ("0".equals(expiration)) {
                    titleEndTimeTv.setVisibility(View.VISIBLE);
                    titleEndTimeTv.setText("扩容已过期");
                    titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    titleEndTimeTv.setVisibility(View.VISIBLE);
                    titleEndTimeTv.setText(expiration + "天后到期");
                    titleValidityTimeTv.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = TYPE_TITLE;
        } else {
            // Subtracts one to skip the header when indexing the list.
            FolderOrFileBean bean = datas.get(position - 1);
            // Type "0" is a file and "1" a folder; any other value falls back to the default type
            // 0, which onCreateViewHolder shows as an empty row.
            if ("0".equals(bean.getType())) {
                type = TYPE_FILE;
            } else if ("1".equals(bean.getType())) {
                type = TYPE_FOLDER;
            } else {
                type = super.getItemViewType(position);
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a moment; every branch below assigns a holder.
        RecyclerView.ViewHolder holder = null;
        View cloudView;
        // Each known type gets its own layout, inflated against the parent without attaching.
        if (viewType == TYPE_TITLE) {
            cloudView = LayoutInflater.from(context).inflate(R.layout.item_disk_title_rv, parent, false);
            holder = new ViewHolderTitle(cloudView);
        } else if (viewType == TYPE_FOLDER) {
            cloudView = LayoutInflater.from(context).inflate(R.layout.item_disk_folder_rv, parent, false);
            holder = new ViewHolderFolder(cloudView);
        } else if (viewType == TYPE_FILE) {
            cloudView = LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv, parent, false);
            holder = new ViewHolderFile(cloudView);
        } else {
            // Unknown types get an empty plain View, since RecyclerView needs a non-null holder
            // for every type it asks for.
            holder = new RecyclerView.ViewHolder(new View(context)) {
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {

        // Dispatches on the holder's class rather than re-reading the view type, so the blank
        // fallback holder binds nothing.
        if (recyclerHolder instanceof ViewHolderTitle) {
            ViewHolderTitle holder = (ViewHolderTitle) recyclerHolder;
            // The extra entry and its click callback exist only when isMine is true. Its
            // visibility is set on both branches because header views can be recycled.
            if (isMine) {
                holder.mineFolderRl.setVisibility(View.VISIBLE);
                holder.mineFolderRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickSomeThingListener != null) {
                            onItemClickSomeThingListener.clickNoUploadListener();
                        }
                    }
                });
            } else {
                holder.mineFolderRl.setVisibility(View.GONE);
            }
            holder.titleSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickSearchListener();
                    }
                }
            });

            // Captures this header's views so later setTitleProgress calls update what is on
            // screen.
            titleProgress = holder.titleProgress;
            titleMemory = holder.titleMemory;
            titleEndTimeTv = holder.titleEndTimeTv;
            titleValidityTimeTv = holder.titleValidityTimeTv;
            holder.titleMemory.setText(FileUtils2.formatFileSize(used) + "/" + FileUtils2.formatFileSize(capacity));
            try {
                // A capacity of 0 throws ArithmeticException here; it is caught and the bar keeps
                // its current progress.
                holder.titleProgress.setProgress((int) ((used * 100) / capacity));
            } catch (Exception e) {
                e.toString();
            }
            if (TextUtils.isEmpty(expiration)) {
                holder.titleEndTimeTv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(end_data)) {
                    holder.titleValidityTimeTv.setVisibility(View.VISIBLE);
                    holder.titleValidityTimeTv.setText("有效期" + end_data);
                } else {
                    holder.titleValidityTimeTv.setVisibility(View.GONE);
                }
            } else {
                if ("0".equals(expiration)) {
                    holder.titleEndTimeTv.setVisibility(View.VISIBLE);
                    holder.titleEndTimeTv.setText("扩容已过期");
                    holder.titleValidityTimeTv.setVisibility(View.GONE);
                } else {
                    holder.titleEndTimeTv.setVisibility(View.VISIBLE);
                    holder.titleEndTimeTv.setText(expiration + "天后到期");
                    holder.titleValidityTimeTv.setVisibility(View.GONE);
                }
            }

        } else if (recyclerHolder instanceof ViewHolderFolder) {
            ViewHolderFolder holder = (ViewHolderFolder) recyclerHolder;
            // Declared final so the click listeners below can capture it; the index skips the
            // header.
            final FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // A folder click reports type "1" with the folder name and id; the file
                        // fields are empty and the size is 0.
                        onItemClickSomeThingListener.clickItemListener("1", folderOrFileBean.getName(), folderOrFileBean.getId(),
                                "", "", 0l);
                    }
                }
            });

            holder.moreOpe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // Passes the adapter position, header included, so the matching list index
                        // is position - 1.
                        onItemClickSomeThingListener.clickMoreOpeListener(position, "1", folderOrFileBean.getName(), folderOrFileBean.getId(),
                                "", "", "", "", 0l);
                    }
                }
            });

            holder.fileName.setText(folderOrFileBean.getName());


        } else if (recyclerHolder instanceof ViewHolderFile) {
            ViewHolderFile holder = (ViewHolderFile) recyclerHolder;
            final FolderOrFileBean folderOrFileBean = datas.get(position - 1);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // A file click reports type "2" with the object key, file name and size;
                        // the folder fields are empty.
                        onItemClickSomeThingListener.clickItemListener("2", "", "", folderOrFileBean.getObjectkey(),
                                folderOrFileBean.getName(), folderOrFileBean.getSizeLong());
                    }
                }
            });
            holder.moreOpe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener != null) {
                        // For a file, the item's id is passed as fileId, together with its object
                        // key, name, uid and size; the folder fields are empty.
                        onItemClickSomeThingListener.clickMoreOpeListener(position, "2", "", "", folderOrFileBean.getObjectkey(),
                                folderOrFileBean.getId(), folderOrFileBean.getName(), folderOrFileBean.getUid(), folderOrFileBean.getSizeLong());
                    }
                }
            });

            holder.fileName.setText(folderOrFileBean.getName());
            // map the file type code to its icon
            int type = FileTypeUtils2.getFileType(folderOrFileBean.getName());
            // Codes 1–4 and 6–8 have their own icons. Code 5 and every other value get the generic
            // file icon.
            if (type == 1) {
                holder.fileTypeImg.setImageResource(R.drawable.file_word);
            } else if (type == 2) {
                holder.fileTypeImg.setImageResource(R.drawable.file_excel);
            } else if (type == 3) {
                holder.fileTypeImg.setImageResource(R.drawable.file_ppt);
            } else if (type == 4) {
                holder.fileTypeImg.setImageResource(R.drawable.file_pdf);
            } else if (type == 6) {
                holder.fileTypeImg.setImageResource(R.drawable.file_mp3);
            } else if (type == 7) {
                holder.fileTypeImg.setImageResource(R.drawable.file_video);
            } else if (type == 8) {
                holder.fileTypeImg.setImageResource(R.drawable.file_txt);
            } else {
                holder.fileTypeImg.setImageResource(R.drawable.file_other);
            }
            // Formatted size and formatted time joined by one space.
            holder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong()) + " " +
                    TimeUtil.TransLongTimeAndDateToS(folderOrFileBean.getTimeLong()));

        }
    }


    /**
     * The header's views. The adapter also copies four of them into its own fields so it can
     * update them later.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public RelativeLayout mineFolderRl;
        public TextView titleSearch;
        public ProgressBar titleProgress;
        public TextView titleMemory;
        public TextView titleEndTimeTv;
        public TextView titleValidityTimeTv;

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.titleSearch = (TextView) rootView.findViewById(R.id.titleSearch);
            this.titleProgress = (ProgressBar) rootView.findViewById(R.id.titleProgress);
            this.titleMemory = (TextView) rootView.findViewById(R.id.titleMemory);
            this.titleEndTimeTv = (TextView) rootView.findViewById(R.id.titleEndTimeTv);
            this.titleValidityTimeTv = (TextView) rootView.findViewById(R.id.titleValidityTimeTv);
            this.mineFolderRl = (RelativeLayout) rootView.findViewById(R.id.mineFolderRl);
        }
    }

    public static class ViewHolderFolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolderFolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fileTypeImg = (ImageView) rootView.findViewById(R.id.fileTypeImg);
            this.fileName = (TextView) rootView.findViewById(R.id.fileName);
            this.fileSizeAndTime = (TextView) rootView.findViewById(R.id.fileSizeAndTime);
            this.moreOpe = (ImageView) rootView.findViewById(R.id.moreOpe);
            this.mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }


    public static class ViewHolderFile extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolderFile(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fileTypeImg = (ImageView) rootView.findViewById(R.id.fileTypeImg);
            this.fileName = (TextView) rootView.findViewById(R.id.fileName);
            this.fileSizeAndTime = (TextView) rootView.findViewById(R.id.fileSizeAndTime);
            this.moreOpe = (ImageView) rootView.findViewById(R.id.moreOpe);
            this.mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }

    //=============================设置监听=================================

    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Callbacks for user actions. Item and more-options callbacks carry "1" for a folder or "2"
     * for a file. Only the fields for that kind are filled; strings for the other kind are empty
     * and the size is 0.
     */
    public interface OnItemClickSomeThingListener {
        void clickMoreOpeListener(int position, String type, String folderName, String folderId, String objectKey, String fileId,
                                  String fileName, String uid, long size);

        /**
         * Fired when a row is tapped: folders fill folderName and folderId, files fill objectKey,
         * fileName and size.
         */
        void clickItemListener(String type, String folderName, String folderId, String objectKey, String fileName, long size);

        void clickSearchListener();

        /**
         * Fired only from the header's extra entry, which is present only when isMine is true.
         */
        void clickNoUploadListener();
    }
}

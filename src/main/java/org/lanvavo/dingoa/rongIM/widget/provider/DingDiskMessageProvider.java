/*
 * Renders a chat message whose content is a DingDiskMessageContent as a centered tip row with no
 * portrait. newView inflates the row and stores a ViewHolder in the view's tag. bindView later
 * reads that tag, parses the message's extra string as JSON into a DingDisk with Gson, fills the
 * title and file name, and wires the details icon to open the file through FileManagerHelper.
 * getContentSummary supplies the conversation-list preview text, and item clicks and long clicks
 * do nothing.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileManagerHelper;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.DingDisk;

/**
 * Registers this provider for DingDiskMessageContent; the flags center the bubble and hide the
 * portrait, warning and progress indicators.
 */
@ProviderTag(messageContent = DingDiskMessageContent.class, showPortrait = false,
        centerInHorizontal = true, showWarning = false, showProgress = false, showSummaryWithName = false)
public class DingDiskMessageProvider extends IContainerItemProvider.MessageProvider<DingDiskMessageContent> {


    @Override
    public void bindView(View view, int i, DingDiskMessageContent dingDiskMessageContent, UIMessage uiMessage) {
        // A null or empty extra skips binding entirely, so the view keeps whatever texts and click
        // listener it already had.
        final String disk = dingDiskMessageContent.getExtra();
        if (!TextUtils.isEmpty(disk)) {
            final DingDisk dingDisk = new Gson().fromJson(disk, DingDisk.class);
            // The holder comes from newView, which sets it as the tag on every view it creates.
            ViewHolder modelView = (ViewHolder) view.getTag();
            modelView.title.setText(dingDisk.getTitle());
            modelView.fileName.setText(dingDisk.getFilename());
            modelView.seeDiskDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is the fixed base URL followed by the stored object key, so a
                    // key of a/b.pdf gives the base URL plus a/b.pdf.
                    String url = "https://files.example/" + dingDisk.getFile_objectkey();
                    // The size stays 0 when file_size is null or not a whole number, such as
                    // "12.5", because the parse exception is caught.
                    long fileSize = 0;
                    try {
                        fileSize = Long.parseLong(dingDisk.getFile_size());
                    } catch (Exception e) {
                    }
                    // Opens the file details screen with the URL, file name, size and the
                    // logged-in user's id.
                    FileManagerHelper.openFileInfo(v.getContext(), url, null, dingDisk.getFilename(), fileSize,
                            null, DingdingApplication.getInstance().getCurrentUser().getId());
                }
            });
        }
    }

    @Override
    public Spannable getContentSummary(DingDiskMessageContent dingDiskMessageContent) {
        // A null content gives an empty summary instead of a null Spannable.
        if (dingDiskMessageContent.getContent() != null) {
            return new SpannableString(dingDiskMessageContent.getContent());
        } else {
            return new SpannableString("");
        }
    }

    @Override
    public void onItemClick(View view, int i, DingDiskMessageContent dingDiskMessageContent, UIMessage uiMessage) {
    }

    @Override
    public void onItemLongClick(View view, int i, DingDiskMessageContent dingDiskMessageContent, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view;

        // With a null root, the layout_* attributes on the layout's root element are not applied
        // at inflation.
        view = LayoutInflater.from(context).inflate(R.layout.rc_row_upload_disk_tips, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;

    }

    /**
     * Holds the child views looked up once per inflated row, so bindView can reach them without
     * further findViewById calls.
     */
    public class ViewHolder {
        public LinearLayout ex_message_layout;
        public View rootView;
        public TextView title;
        public TextView fileName;
        public ImageView seeDiskDetails;


        public ViewHolder(View view) {
            rootView = view;
            title = (TextView) view.findViewById(R.id.title);
            fileName = (TextView) view.findViewById(R.id.fileName);
            seeDiskDetails = (ImageView) view.findViewById(R.id.seeDiskDetails);
            ex_message_layout = (LinearLayout) view.findViewById(R.id.ex_message_layout);
        }
    }
}

/*
 * Lists the device's gallery images newest first in a grid, lets the user tick them up to a limit,
 * and returns the chosen ones as file Uris. The image list and the selected paths live in static
 * holder fields that onCreate refills and that the preview screen reads as well. A selection
 * change updates both the item's selected flag and the path list, and onActivityResult writes the
 * preview's selection back into them. The send button's label and enabled state are recomputed
 * after each change.
 */
package com.brirobex.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseCompatActivity;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 选图片：列出本机相册的图片（新的在前），勾选不超过 maxselnum 张（没有时不限），点图片进入大图预览
 * （PicturePreviewActivity，与本页共用 PicItemHolder/SelItemHolder 中的列表）。
 * 点发送（或在预览中发送）返回 RESULT_OK：android.intent.extra.RETURN_RESULT 为所选图片的 file:// Uri 列表，
 * sendOrigin 为是否发原图。
 */
public class PictureSelActivity extends BaseCompatActivity {
    /**
     * Request code for the preview screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PREVIEW = 1;

    /** 相册中的一张图片 */
    public static class PicItem implements Parcelable {
        public String path;
        public String mediaPath;
        public String mimeType;
        /**
         * selected and selectTime are set by toggle; selected must agree with whether path is in
         * SelItemHolder.selItemList.
         */
        public boolean selected;
        public long selectTime;

        public PicItem(String path, String mimeType) {
            this.path = path;
            this.mediaPath = path;
            // A row with no MIME type falls back to the wildcard image type, so mimeType is never
            // null after this constructor.
            this.mimeType = mimeType == null ? "image/*" : mimeType;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so changing one side
         * without the other corrupts the parcel. The boolean travels as one byte, with nonzero
         * meaning true.
         */
        protected PicItem(Parcel in) {
            path = in.readString();
            mediaPath = in.readString();
            mimeType = in.readString();
            selected = in.readByte() != 0;
            selectTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(mediaPath);
            dest.writeString(mimeType);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeLong(selectTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
            @Override
            public PicItem createFromParcel(Parcel in) {
                return new PicItem(in);
            }

            @Override
            public PicItem[] newArray(int size) {
                return new PicItem[size];
            }
        };
    }

    /** 相册图片列表，与预览页共用 */
    public static class PicItemHolder {
        /**
         * Static so the preview activity sees the same item objects; onCreate replaces it with a
         * fresh query each time this screen is created.
         */
        public static ArrayList<PicItem> itemList = new ArrayList<PicItem>();
    }

    /** 所选图片的路径，与预览页共用 */
    public static class SelItemHolder {
        /**
         * Paths in the order they were ticked; onActivityResult may replace the whole list with
         * the one the preview returns.
         */
        public static ArrayList<String> selItemList = new ArrayList<String>();
    }

    private ImageButton back;
    private TextView title;
    private Button sendBtn;
    private GridView gridView;
    private TextView emptyView;
    private PicAdapter adapter;

    /**
     * Selection limit from the maxselnum extra. Integer.MAX_VALUE means no limit, and it also
     * picks the label format without a maximum.
     */
    private int maxselnum;
    /**
     * Whether to send the original image; it changes only through values coming back from the
     * preview and is passed on to the preview and to the result.
     */
    private boolean sendOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The views used below must already be bound when
        // super.onCreate returns, and maxselnum must be read by then for updateSendButton.
        setContentView(R.layout.activity_picturesel);
        super.onCreate(savedInstanceState);
        PicItemHolder.itemList = loadImages();
        // Starts with nothing selected; every PicItem from the fresh query also starts unselected,
        // so the flags and the list agree.
        SelItemHolder.selItemList = new ArrayList<String>();
        adapter = new PicAdapter();
        gridView.setAdapter(adapter);
        // The empty view shows only when the query produced no images, which includes the case
        // where it failed.
        emptyView.setVisibility(PicItemHolder.itemList.size() == 0 ? View.VISIBLE : View.GONE);
        updateSendButton();
    }

    private ArrayList<PicItem> loadImages() {
        ArrayList<PicItem> items = new ArrayList<PicItem>();
        Cursor cursor = null;
        try {
            // Only two columns are read: index 0 is the file path and index 1 the MIME type,
            // matching the getString calls below, sorted by newest modification date first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // A null cursor simply yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped because the path is both the item's identity and
                // its Uri.
                if (!isNull(path)) {
                    items.add(new PicItem(path, cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            // 读不了相册时列表为空
        } finally {
            // The cursor is closed on every path, including after an exception; items read before
            // a failure are still returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private int countSelected() {
        return SelItemHolder.selItemList.size();
    }

    /**
     * The label shows the count alone when there is no limit and count over limit otherwise, so 3
     * picked with maxselnum 9 gives (3/9). With nothing picked, the plain label shows and the
     * button is disabled.
     */
    private void updateSendButton() {
        int count = countSelected();
        if (maxselnum == Integer.MAX_VALUE) {
            sendBtn.setText(count == 0 ? "发送" : "发送(" + count + ")");
        } else {
            sendBtn.setText(count == 0 ? "发送" : "发送(" + count + "/" + maxselnum + ")");
        }
        sendBtn.setEnabled(count > 0);
    }

    /**
     * Flips one item and keeps the shared path list in step. Deselecting removes the first equal
     * path string. Selecting is refused with a toast once the count reaches maxselnum (for
     * example, the tenth tick with a limit of 9), and the state is left unchanged.
     */
    private void toggle(PicItem item) {
        if (item.selected) {
            item.selected = false;
            SelItemHolder.selItemList.remove(item.path);
        } else {
            if (countSelected() >= maxselnum) {
                ToastUtil.showLongToast(mappContext, "最多选择" + maxselnum + "张图片");
                return;
            }
            item.selected = true;
            item.selectTime = System.currentTimeMillis();
            SelItemHolder.selItemList.add(item.path);
        }
        // Refreshes every checkbox and the label after an accepted change.
        adapter.notifyDataSetChanged();
        updateSendButton();
    }

    private void sendSelected() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (PicItem item : PicItemHolder.itemList) {
            if (item.selected) {
                uris.add(Uri.parse("file://" + item.path));
            }
        }
        Intent data = new Intent();
        data.putExtra("sendOrigin", sendOrigin);
        // The Uri list goes under the standard return-result extra name, next to the sendOrigin
        // flag.
        data.putParcelableArrayListExtra("android.intent.extra.RETURN_RESULT", uris);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests or without data are ignored, so a preview that returns no
        // data leaves the selection untouched.
        if (requestCode != REQUEST_PREVIEW || data == null) {
            return;
        }
        // The preview's choice of original image is kept even when the preview does not send; a
        // missing extra keeps the current value.
        sendOrigin = data.getBooleanExtra("sendOrigin", sendOrigin);
        // Sending from the preview finishes this screen with the preview's own intent as the
        // result, after sendOrigin is written onto it.
        if (resultCode == PicturePreviewActivity.RESULT_SEND) {
            data.putExtra("sendOrigin", sendOrigin);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            // A plain return carries the preview's selection. It replaces the shared list, and
            // each item's flag is recomputed from it so the flags and the list agree again. A
            // missing list leaves both as they were but still refreshes the display.
            ArrayList<String> sel = data.getStringArrayListExtra("SelItemList");
            if (sel != null) {
                SelItemHolder.selItemList = sel;
                for (PicItem item : PicItemHolder.itemList) {
                    item.selected = sel.contains(item.path);
                }
            }
            adapter.notifyDataSetChanged();
            updateSendButton();
        }
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return PicItemHolder.itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return PicItemHolder.itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells skip inflation; everything below is rebound for the current
                // position.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picturesel, parent, false);
            }
            final PicItem item = PicItemHolder.itemList.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.picsel_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.picsel_check);
            ImageLoader.getInstance().displayImage("file://" + item.path, image);
            // The listener is cleared before setChecked so a recycled cell fires no leftover
            // callback while it shows this item's state. Selection changes come only through the
            // click listener and toggle.
            check.setOnCheckedChangeListener(null);
            check.setChecked(item.selected);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(item);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void getExras() {
        // Without the extra there is no limit.
        maxselnum = mIntent.getIntExtra("maxselnum", Integer.MAX_VALUE);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        sendBtn = (Button) findViewById(R.id.button_title_right);
        gridView = (GridView) findViewById(R.id.picsel_grid);
        emptyView = (TextView) findViewById(R.id.picsel_empty);
    }

    @Override
    protected void setListener() {
        title.setText("图片");
        sendBtn.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelected();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell opens the preview at that index with the current limit and
                // sendOrigin; the preview works on the same static lists.
                Intent intent = new Intent(mContext, PicturePreviewActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("maxselnum", maxselnum);
                intent.putExtra("sendOrigin", sendOrigin);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation plays on every finish, including after sending.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    @Override
    protected void addTokenManager() {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    protected void callBackForGetDataSuccess(NetRequest request, Object resultObj) {
    }
}

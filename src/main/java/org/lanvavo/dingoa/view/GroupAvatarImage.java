/*
 * Lays out up to nine child images as a centred square grid of one, two or three columns, and can
 * render that grid into a bitmap or PNG file. setImagesData builds one ImageView per item through
 * the adapter, which must be set first. onMeasure sizes every cell from the view's smaller side,
 * and onLayout puts the short row first, centred, with full rows below it. createBitmap draws the
 * children onto a white square, laying the view out at 300 px first if it has no size yet.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import xtom.frame.util.FileUtil;

/**
 * 团队头像：把最多 9 个成员头像排成宫格（1 个占满，2~4 个 2×2，5~9 个 3×3），
 * 可以画成一张 Bitmap（createBitmap）或存成文件（createShareFile）
 */
public class GroupAvatarImage<T> extends ViewGroup {

    /**
     * Cap on the number of cells; extra list entries are ignored.
     */
    static final int MAX_COUNT = 9;

    private NineGridImageViewAdapter<T> mAdapter;
    /**
     * Space between cells: 2 dp in pixels.
     */
    private int gap;

    public GroupAvatarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * 按数据重建宫格，每格交给适配器显示；超过 9 个只取前 9 个
     */
    public void setImagesData(List<T> list) {
        removeAllViews();
        // Old cells are removed first, so a null list or a missing adapter leaves the grid empty.
        if (list == null || mAdapter == null) {
            return;
        }
        int count = Math.min(list.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = mAdapter.generateImageView(getContext());
            addView(imageView, generateDefaultLayoutParams());
            mAdapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    /**
     * Columns per row: 1 item uses 1, 2 to 4 items use 2, and 5 or more use 3. Zero also gives 1,
     * which keeps the later divisions nonzero.
     */
    static int columnsFor(int count) {
        if (count <= 1) {
            return 1;
        }
        return count <= 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit, the view becomes square at its width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getSize(heightMeasureSpec);
        int columns = columnsFor(getChildCount());
        // Cell side is the smaller side minus the gaps, split evenly. For example, 200 px, 3
        // columns and gap 4 give (200 - 8) / 3 = 64. It is clamped to 0 when the gaps exceed the
        // size.
        int cell = Math.max(0, (Math.min(width, height) - gap * (columns - 1)) / columns);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int columns = columnsFor(count);
        int rows = (count + columns - 1) / columns;
        // All cells share the first child's measured size.
        int cell = getChildAt(0).getMeasuredWidth();
        // Positions are computed inside a square of the smaller side, anchored at the top-left
        // corner.
        int size = Math.min(r - l, b - t);
        // 行数不满时整体竖直居中，最上一行不满时水平居中
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        // The top row holds the remainder. For example, 5 items in 3 columns give 2 rows, with 2
        // cells in the first row and 3 in the second; an exact fit gives a full first row.
        int firstRowCount = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row;
            int col;
            int rowStart;
            if (i < firstRowCount) {
                row = 0;
                col = i;
                // Centres the short row. For example, size 200, cell 64, gap 4 and 2 cells give
                // (200 - 128 - 4) / 2 = 34.
                rowStart = (size - firstRowCount * cell - (firstRowCount - 1) * gap) / 2;
            } else {
                row = 1 + (i - firstRowCount) / columns;
                col = (i - firstRowCount) % columns;
                rowStart = (size - columns * cell - (columns - 1) * gap) / 2;
            }
            int left = rowStart + col * (cell + gap);
            int y = top + row * (cell + gap);
            getChildAt(i).layout(left, y, left + cell, y + cell);
        }
    }

    /**
     * 把宫格画成一张正方形 Bitmap；还没有布局过（比如控件不可见）时按 300px 布局
     */
    public Bitmap createBitmap() {
        int size = getWidth() > 0 ? Math.min(getWidth(), getHeight() > 0 ? getHeight() : getWidth()) : 300;
        // Measure and layout are forced only when the view has no size yet, and this also sets the
        // view's own bounds.
        if (getWidth() <= 0 || getHeight() <= 0) {
            measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            layout(0, 0, size, size);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Opaque white background, so the gaps and the margins around a centred grid come out
        // white.
        canvas.drawColor(0xFFFFFFFF);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.save();
            // Children draw in their own coordinates, so the canvas is shifted to each child's
            // position and restored afterwards.
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * 存成应用目录下的 PNG 文件，返回路径；失败返回 null
     */
    public String createShareFile(String groupId) {
        // One file per group id in the app directory; an existing file for that id is overwritten.
        File file = new File(FileUtil.getAppDir(getContext()), "group_avatar_" + groupId + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            createBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                // A failing close is ignored and does not change the path already returned.
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

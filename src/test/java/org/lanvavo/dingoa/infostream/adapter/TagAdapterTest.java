/*
 * Binds a TagAdapter over four rows to a RecyclerView on a bare Activity. Before any layout it
 * registers a row click listener and the delete listener, both writing into locals the test reads.
 * It then idles the main looper so the view holders exist and checks what each row bound and what
 * two clicks reported. No backend or app class is involved, so the plain Application config is
 * enough.
 */
package org.lanvavo.dingoa.infostream.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.infostream.entity.InfoTag;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tag list: section headers (the history one with its delete icon, an empty one as a
 * plain divider) and tag rows cut to nine characters; a tapped row reports its position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagAdapterTest {

    @Test
    public void headersAndTagsAreBoundAndTapsReported() {
        // A started Activity supplies the context and window the RecyclerView needs in order to
        // lay out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<InfoTag> rows = new ArrayList<InfoTag>();
        // Going by the assertions below, this constructor makes a section header: here titled 历史记录
        // with its delete icon shown, while the last row, with an empty title and false, becomes a
        // bare divider.
        rows.add(new InfoTag(true, "历史记录", true));
        rows.add(new InfoTag(new InfoTag.TagContent("短")));
        // A text of twelve characters; the adapter keeps the first nine and adds "...", giving
        // 一二三四五六七八九... as checked below.
        rows.add(new InfoTag(new InfoTag.TagContent("一二三四五六七八九十十一")));
        rows.add(new InfoTag(true, "", false));
        TagAdapter adapter = new TagAdapter(rows);
        final List<Integer> tapped = new ArrayList<Integer>();
        // One-element arrays let the anonymous listeners change values the test reads afterwards,
        // since captured locals must be effectively final.
        final int[] deletes = new int[1];
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                tapped.add(position);
            }
        });
        adapter.setiDelListener(new TagAdapter.IDelListener() {
            @Override
            public void delData() {
                deletes[0]++;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the pending layout pass; before it findViewHolderForAdapterPosition would
        // return null.
        shadowOf(Looper.getMainLooper()).idle();

        View history = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("历史记录", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_del).getVisibility());
        assertEquals("短", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("一二三四五六七八九...", ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_tag)).getText().toString());
        View divider = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, divider.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.VISIBLE, divider.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, divider.findViewById(R.id.iv_del).getVisibility());

        // A tap on row 2 must reach the item listener with position 2, while the tap on the delete
        // icon must call delData without counting as a row tap, so tapped ends with one entry.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        history.findViewById(R.id.iv_del).performClick();
        assertEquals(1, tapped.size());
        assertEquals(2, (int) tapped.get(0));
        assertEquals(1, deletes[0]);
    }
}

/*
 * Shows the picture from an opened image message in a full-screen pager, together with the other
 * pictures of the same conversation, and lets the user swipe between them. onCreate checks the
 * "message" extra and then asks RongIM for the conversation's latest messages. Both the success
 * callback and the error callback end in show, which fills images and only then installs the
 * adapter and the page listener. ImageAdapter reads images for each page and loads network
 * pictures through ImageLoader and other pictures directly. showIndex keeps the counter text as
 * "position/total", and a tap on any page finishes the activity.
 */
package org.lanvavo.dingoa.rongIM.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lanvavo.dingoa.BaseFloatActivity;
import org.lanvavo.dingoa.R;

/**
 * 查看聊天图片（extra "message" 为点开的图片消息）：左右滑动翻看同一会话里的图片，从点开的那张开始，
 * 点图片关闭。
 */
public class PicturePagerMyActivity extends BaseFloatActivity {
    /**
     * How many of the conversation's newest messages are searched for pictures.
     */
    private static final int MESSAGE_COUNT = 200;

    private ViewPager viewPager;
    private TextView indexText;
    /**
     * Shared by show and ImageAdapter. show fills it before the adapter is set, so getCount never
     * sees a half-built list.
     */
    private final List<ImageMessage> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_picture_pager);
        viewPager = (ViewPager) findViewById(R.id.chat_picture_pager);
        indexText = (TextView) findViewById(R.id.chat_picture_index);

        final Message message = getIntent().getParcelableExtra("message");
        // Anything other than an image message has no picture to show, so the activity closes at
        // once.
        if (message == null || !(message.getContent() instanceof ImageMessage)) {
            finish();
            return;
        }
        // The pager stays empty until this callback runs. The lookup uses the conversation type
        // and target id of the opened message.
        RongIM.getInstance().getLatestMessages(message.getConversationType(), message.getTargetId(), MESSAGE_COUNT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        show(message, messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On failure show receives null and falls back to the opened picture
                        // alone.
                        show(message, null);
                    }
                });
    }

    /**
     * The conversation's pictures, oldest first; the opened one alone when it is not among them.
     */
    private void show(Message opened, List<Message> latest) {
        // Stays -1 until the opened message is found among the fetched ones.
        int current = -1;
        if (latest != null) {
            List<Message> list = new ArrayList<>(latest);
            // Reversing makes the pages run from oldest to newest. Example: the reversed list
            // [text, image A, image B (opened), text, image C] gives images [A, B, C] and current
            // 1, which is shown as "2/3".
            Collections.reverse(list);
            for (Message m : list) {
                if (!(m.getContent() instanceof ImageMessage))
                    continue;
                // A message whose id is not positive never matches here, so it always ends in the
                // single-picture case below.
                if (opened.getMessageId() > 0 && m.getMessageId() == opened.getMessageId())
                    current = images.size();
                images.add((ImageMessage) m.getContent());
            }
        }
        if (current < 0) {
            // Clearing drops the pictures collected from the conversation when the opened one was
            // not among them, so the pager shows only that picture, at index 0.
            images.clear();
            images.add((ImageMessage) opened.getContent());
            current = 0;
        }
        viewPager.setAdapter(new ImageAdapter());
        // Keeps the counter in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(current);
        // Called directly so the counter is also set for the first display, for example when
        // current is 0 and no page change follows.
        showIndex(current);
    }

    private void showIndex(int position) {
        // The counter is one-based for display, so position 0 of 3 pictures reads "1/3".
        indexText.setText(String.format("%d/%d", position + 1, images.size()));
    }

    /**
     * The uploaded picture when there is one, else the file on this device.
     */
    private static Uri pictureUri(ImageMessage image) {
        return image.getRemoteUri() != null ? image.getRemoteUri() : image.getLocalPath();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A null Uri leaves the page blank instead of failing.
            Uri uri = pictureUri(images.get(position));
            if (uri != null) {
                String scheme = uri.getScheme();
                // Network addresses go through ImageLoader. Other schemes, such as file or content
                // URIs, are set on the view directly.
                if ("http".equals(scheme) || "https".equals(scheme))
                    ImageLoader.getInstance().displayImage(uri.toString(), imageView);
                else
                    imageView.setImageURI(uri);
            }
            // Every page closes the viewer when tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view is added at full size so that FIT_CENTER scales the picture to the whole
            // page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}

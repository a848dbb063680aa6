/*
 * Web page for forwarding content: when no weburl is given and a MediaContent extra is present, it
 * appends that content's six fields as URL-encoded query parameters to the transmit page URL. The
 * common web base then loads the page.
 */
package org.lanvavo.dingoa.mediaaccount.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.mediaaccount.entity.MediaContent;
import org.lanvavo.dingoa.util.H5UrlFactory;

/**
 * 转发到自媒体（网页）：把资讯 media（MediaContent：id、作者、类型、来源、标题、图片）带给自媒体的转发页，
 * 在网页中写转发语并发出。
 */
public class TransmitActivity extends CommonWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        MediaContent media = (MediaContent) intent.getSerializableExtra("media");
        // With no media and no weburl, the intent is passed to the base unchanged.
        if (!intent.hasExtra("weburl") && media != null) {
            // Uri.encode keeps spaces, ampersands or non-ASCII text from breaking the query; a
            // title a&b is sent as a%26b.
            intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("transmit/transmit.html")
                    + "?id=" + Uri.encode(media.getId())
                    + "&author_id=" + Uri.encode(media.getAuthor_id())
                    + "&media_type=" + Uri.encode(media.getMediaType())
                    + "&source_type=" + Uri.encode(media.getSource_type())
                    + "&title=" + Uri.encode(media.getFlowTitle())
                    + "&img=" + Uri.encode(media.getFlowImg()));
        }
        super.onCreate(savedInstanceState);
    }
}

/*
 * Holds one entry of a sectioned tag list, built on the adapter library's SectionEntity: either a
 * header with a title string and a history flag, or a content item wrapping TagContent text.
 */
package org.lanvavo.dingoa.infostream.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class InfoTag extends SectionEntity<InfoTag.TagContent> {
    /**
     * Set only by the header constructor or the setter; entries built from TagContent keep the
     * default false.
     */
    private boolean isHistory;

    public InfoTag(boolean isHeader, String header, boolean isHistory) {
        super(isHeader, header);
        this.isHistory = isHistory;
    }

    public InfoTag(TagContent content) {
        super(content);
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        this.isHistory = history;
    }

    public static class TagContent {
        private String text;

        public TagContent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}

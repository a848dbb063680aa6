/*
 * Describes the news-stream answers as Gson reads them. Gson fills each private field from the
 * JSON key with the same name, since no field carries a naming annotation, so renaming a field
 * changes which key it reads. The outer object holds errcode and a DataBeanX, which holds two
 * lists whose items share the NewsBean fields. Only DataBean implements MultiItemEntity, so only
 * DataBean items can go to the multi-item list adapter, which asks each item for getItemType to
 * choose its row layout.
 */
package org.lanvavo.dingoa.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Gson model of the news-stream answers (recommendV2, followInfoListsV2, search indexV2):
 * errcode, then data with the pinned items (top) and the items (data).
 */
public class InfoNews {

    private int errcode;
    /**
     * Null when the answer has no data key, because Gson leaves missing fields unset; check it
     * before calling getTop or getData.
     */
    private DataBeanX data;

    public int getErrcode() {
        return errcode;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /**
         * Pinned items; null, not empty, when the JSON has no top key, and likewise for data
         * below.
         */
        private List<TopBean> top;
        private List<DataBean> data;

        public List<TopBean> getTop() {
            return top;
        }

        public List<DataBean> getData() {
            return data;
        }

        /**
         * The fields of a news item, for both the pinned items (top) and the items (data).
         */
        public static class NewsBean {
            private String id;
            private String title;
            private String info_platform;
            private String author;
            private String info_type;
            private String type;
            private String article_time;
            private String source_id;
            private String out_id;
            private String source_type;
            private String author_id;
            private long createtime;
            private int view;
            private String is_read;
            private List<String> pic;
            private List<String> tags;

            /**
             * TopBean declares no constructor, so its implicit one calls this one; without it
             * TopBean would not compile, since the other constructor takes arguments. Gson builds
             * TopBean items through it.
             */
            NewsBean() {
            }

            /**
             * Stores all sixteen values as given; pic and tags keep the caller's list references,
             * so later changes to those lists show through this item.
             */
            NewsBean(String id, String title, String info_platform, String author, String info_type, String type,
                     String article_time, String source_id, String out_id, String source_type, String author_id,
                     long createtime, int view, String is_read, List<String> pic, List<String> tags) {
                this.id = id;
                this.title = title;
                this.info_platform = info_platform;
                this.author = author;
                this.info_type = info_type;
                this.type = type;
                this.article_time = article_time;
                this.source_id = source_id;
                this.out_id = out_id;
                this.source_type = source_type;
                this.author_id = author_id;
                this.createtime = createtime;
                this.view = view;
                this.is_read = is_read;
                this.pic = pic;
                this.tags = tags;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getInfo_platform() {
                return info_platform;
            }

            public String getAuthor() {
                return author;
            }

            public String getInfo_type() {
                return info_type;
            }

            public String getType() {
                return type;
            }

            public String getArticle_time() {
                return article_time;
            }

            public String getSource_id() {
                return source_id;
            }

            public String getOut_id() {
                return out_id;
            }

            public String getSource_type() {
                return source_type;
            }

            public String getAuthor_id() {
                return author_id;
            }

            public long getCreatetime() {
                return createtime;
            }

            public int getView() {
                return view;
            }

            public String getIs_read() {
                return is_read;
            }

            public List<String> getPic() {
                return pic;
            }

            public List<String> getTags() {
                return tags;
            }
        }

        /**
         * A pinned item; the list turns each into a DataBean marked top.
         */
        public static class TopBean extends NewsBean {
        }

        /**
         * One news item: type "article" or "video", source_type "0" stream / "1" media account,
         * pictures, tags, and for search results the keywords of the title (title_tags).
         * itemtype picks the row layout (1 one picture, 2 several or none, 3 video, 0 no
         * picture); top marks a pinned item. createtime is in seconds.
         */
        public static class DataBean extends NewsBean implements MultiItemEntity {
            /**
             * Has no setter: only Gson fills it from the title_tags key, and it stays null when
             * that key is absent or the item was built by the constructor.
             */
            private String[] title_tags;
            /**
             * top and itemtype are view state set after parsing: Gson leaves them false and 0
             * unless the JSON happens to carry keys with these names.
             */
            private boolean top;
            private int itemtype;

            /**
             * Builds a DataBean from another item's fields, such as a pinned TopBean, so it can
             * sit in the same list. title_tags is left null, top false and itemtype 0 until the
             * setters run.
             */
            public DataBean(String id, String title, String info_platform, String author, String info_type,
                            String type, String article_time, String source_id, String out_id, String source_type,
                            String author_id, long createtime, int view, String is_read, List<String> pic,
                            List<String> tags) {
                super(id, title, info_platform, author, info_type, type, article_time, source_id, out_id, source_type,
                        author_id, createtime, view, is_read, pic, tags);
            }

            /**
             * The multi-item adapter calls this for each row and inflates the layout registered
             * for the returned value. setItemtype must therefore run before the item is shown; an
             * item never given a type reports 0.
             */
            @Override
            public int getItemType() {
                return itemtype;
            }

            public void setItemtype(int itemtype) {
                this.itemtype = itemtype;
            }

            public boolean isTop() {
                return top;
            }

            public void setTop(boolean top) {
                this.top = top;
            }

            public String[] getTitle_tags() {
                return title_tags;
            }
        }
    }
}

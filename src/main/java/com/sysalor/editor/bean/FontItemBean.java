/*
 * Models a nested list response of themes. FontItemBean wraps a DataBean, which holds a list of
 * ListBean entries and two counts, and each ListBean may carry a ThemeNewPosterBean. Data is
 * reached from the outer bean down through getData, getList and getThemeNewPoster, and any level
 * is null while unset. ListBean implements MultiItemEntity so a multi-type list can choose a row
 * kind from itemType.
 */
package com.sysalor.editor.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class FontItemBean implements Serializable {
    /**
     * Null until setData. Reaching the list takes getData().getList(), and either step can return
     * null.
     */
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the list and two counts as given. Nothing here derives size or totalSize from list, so
     * they can differ from list.size().
     */
    public static class DataBean {
        public List<ListBean> list;
        public int size;
        public int totalSize;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        /**
         * One theme entry: id, title, description, link, two image strings, an ad-lock int, an
         * optional poster and a show-type int, plus itemType for the list.
         */
        public static class ListBean implements MultiItemEntity {
            public String themeId;
            public String themeTitle;
            public String themeDescription;
            public String themeWebLink;
            public String themeImage;
            public String themeImage2;
            /**
             * themeAdLock and themeShowType are stored as given; this class defines no constants
             * or checks for their values.
             */
            public int themeAdLock;
            /**
             * A nested object rather than a flat URL, so the poster's width and height travel with
             * it; null when unset.
             */
            public ThemeNewPosterBean themeNewPoster;
            public int themeShowType;
            /**
             * Defaults to 0 until setItemType or direct assignment.
             */
            public int itemType;


            public String getThemeId() {
                return themeId;
            }

            public void setThemeId(String themeId) {
                this.themeId = themeId;
            }

            public String getThemeTitle() {
                return themeTitle;
            }

            public void setThemeTitle(String themeTitle) {
                this.themeTitle = themeTitle;
            }

            public String getThemeDescription() {
                return themeDescription;
            }

            public void setThemeDescription(String themeDescription) {
                this.themeDescription = themeDescription;
            }

            public String getThemeWebLink() {
                return themeWebLink;
            }

            public void setThemeWebLink(String themeWebLink) {
                this.themeWebLink = themeWebLink;
            }

            public String getThemeImage() {
                return themeImage;
            }

            public void setThemeImage(String themeImage) {
                this.themeImage = themeImage;
            }

            public String getThemeImage2() {
                return themeImage2;
            }

            public void setThemeImage2(String themeImage2) {
                this.themeImage2 = themeImage2;
            }

            public int getThemeAdLock() {
                return themeAdLock;
            }

            public void setThemeAdLock(int themeAdLock) {
                this.themeAdLock = themeAdLock;
            }

            public ThemeNewPosterBean getThemeNewPoster() {
                return themeNewPoster;
            }

            public void setThemeNewPoster(ThemeNewPosterBean themeNewPoster) {
                this.themeNewPoster = themeNewPoster;
            }

            public int getThemeShowType() {
                return themeShowType;
            }

            public void setThemeShowType(int themeShowType) {
                this.themeShowType = themeShowType;
            }

            @Override
            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }

            /**
             * Reads the same itemType field as getItemType, so both always agree.
             */
            public int getType() {
                return itemType;
            }

            /**
             * Groups a poster URL with width and height ints; a new instance has a null URL and
             * both sizes 0.
             */
            public static class ThemeNewPosterBean {
                public String themeNewPosterUrl;
                public int themeNewPosterWidth;
                public int themeNewPosterHeight;

                public String getThemeNewPosterUrl() {
                    return themeNewPosterUrl;
                }

                public void setThemeNewPosterUrl(String themeNewPosterUrl) {
                    this.themeNewPosterUrl = themeNewPosterUrl;
                }

                public int getThemeNewPosterWidth() {
                    return themeNewPosterWidth;
                }

                public void setThemeNewPosterWidth(int themeNewPosterWidth) {
                    this.themeNewPosterWidth = themeNewPosterWidth;
                }

                public int getThemeNewPosterHeight() {
                    return themeNewPosterHeight;
                }

                public void setThemeNewPosterHeight(int themeNewPosterHeight) {
                    this.themeNewPosterHeight = themeNewPosterHeight;
                }
            }
        }
    }
}

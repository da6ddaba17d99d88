/*
 * Holds the theme-package response as a tree: packages hold themes, themes hold apps, and apps
 * hold pictures and fusion parameters. Each nested class is Serializable, so a whole package or
 * theme can be written out together with everything under it. Getters return fields as read, so
 * any missing list or string comes back null. The exceptions are getMulPara and
 * getFusionParameter, which fall back to defaults. A theme's package description is absent from
 * its own JSON and is filled only through its one setter.
 */
package com.sysalor.material.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 素材中心 主题包接口（appMagicCutApi/.../themePackage）的返回数据。
 */
public class ThemePkg implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ThemePackageListBean> themePackageList;

        public List<ThemePackageListBean> getThemePackageList() {
            return themePackageList;
        }

        public static class ThemePackageListBean implements Serializable {
            private String themePackageId;
            private String themePackageDescription;
            private String themePackageMainPic;
            /**
             * Boxed, so a response without this key leaves it null; unboxing it without a check
             * throws, unlike themePackageStyle below, which reads as 0.
             */
            private Integer themePackageType;
            private int themePackageStyle;
            /**
             * Null when the package carries no themeList key; callers iterating it must check
             * first.
             */
            private List<ThemeListBean> themeList;

            public String getThemePackageId() {
                return themePackageId;
            }

            public String getThemePackageDescription() {
                return themePackageDescription;
            }

            public String getThemePackageMainPic() {
                return themePackageMainPic;
            }

            public Integer getThemePackageType() {
                return themePackageType;
            }

            public int getThemePackageStyle() {
                return themePackageStyle;
            }

            public List<ThemeListBean> getThemeList() {
                return themeList;
            }

            public static class ThemeListBean implements Serializable {
                private String themeId;
                private String themeTitle;
                private String themeDescription;
                /**
                 * Not in the theme JSON: copied from the owning package before mapping.
                 */
                private String themePackageDescription;
                private String themeImage;
                private String themeWebLink;
                /**
                 * A primitive, so a missing key reads as 0 rather than null; the same holds for
                 * the counters below.
                 */
                private int themeAdLock;
                private int downnum;
                private int favor;
                private int cancelfavor;
                private List<AppListBean> appList;

                public String getThemeId() {
                    return themeId;
                }

                public String getThemeTitle() {
                    return themeTitle;
                }

                public String getThemeDescription() {
                    return themeDescription;
                }

                public String getThemePackageDescription() {
                    return themePackageDescription;
                }

                /**
                 * The only setter in the tree. It must run before the theme is handed on, or
                 * getThemePackageDescription returns null.
                 */
                public void setThemePackageDescription(String themePackageDescription) {
                    this.themePackageDescription = themePackageDescription;
                }

                public String getThemeImage() {
                    return themeImage;
                }

                public String getThemeWebLink() {
                    return themeWebLink;
                }

                public int getThemeAdLock() {
                    return themeAdLock;
                }

                public int getDownnum() {
                    return downnum;
                }

                public int getFavor() {
                    return favor;
                }

                public int getCancelfavor() {
                    return cancelfavor;
                }

                public List<AppListBean> getAppList() {
                    return appList;
                }

                public static class AppListBean implements Serializable {
                    private String id;
                    private String name;
                    /**
                     * Boxed like themePackageType, so it may be null.
                     */
                    private Integer categoryId;
                    private String banner;
                    private String color;
                    private String showIcon;
                    private String thumbnailIcon;
                    private MulParaBean mulPara;
                    /**
                     * May be null; only mulPara gets a default object.
                     */
                    private List<PicListBean> picList;

                    public String getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }

                    public Integer getCategoryId() {
                        return categoryId;
                    }

                    public String getBanner() {
                        return banner;
                    }

                    public String getColor() {
                        return color;
                    }

                    public String getShowIcon() {
                        return showIcon;
                    }

                    public String getThumbnailIcon() {
                        return thumbnailIcon;
                    }

                    /**
                     * Never null: a response without mulPara gives the default parameters.
                     */
                    public MulParaBean getMulPara() {
                        // The default is stored in the field, so later calls return the same
                        // object. It is also serialized with the app from then on.
                        if (mulPara == null) {
                            mulPara = new MulParaBean();
                        }
                        return mulPara;
                    }

                    public List<PicListBean> getPicList() {
                        return picList;
                    }

                    public static class MulParaBean implements Serializable {
                        /**
                         * 融合素材参数 1 2 3
                         */
                        private String fusionParameter = "2";

                        /**
                         * The initializer covers beans built by constructor, as getMulPara does.
                         * This check also covers a field left null, so callers always get a value.
                         * Example: an app without mulPara gives a new MulParaBean, and its
                         * getFusionParameter returns "2".
                         */
                        public String getFusionParameter() {
                            return fusionParameter == null ? "2" : fusionParameter;
                        }
                    }

                    public static class PicListBean implements Serializable {
                        private String pic;
                        private String icon;
                        private String idName;
                        /**
                         * Like themeAdLock, a missing key gives 0.
                         */
                        private int adLock;

                        public String getPic() {
                            return pic;
                        }

                        public String getIcon() {
                            return icon;
                        }

                        public String getIdName() {
                            return idName;
                        }

                        public int getAdLock() {
                            return adLock;
                        }
                    }
                }
            }
        }
    }
}

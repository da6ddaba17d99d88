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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private List<ThemePackageListBean> themePackageList;

        public List<ThemePackageListBean> getThemePackageList() {
            return themePackageList;
        }

        public void setThemePackageList(List<ThemePackageListBean> themePackageList) {
            this.themePackageList = themePackageList;
        }

        public static class ThemePackageListBean implements Serializable {
            private String themePackageId;
            private String themePackageDescription;
            private String themePackageMainPic;
            private Integer themePackageType;
            private int themePackageStyle;
            private List<ThemeListBean> themeList;

            public String getThemePackageId() {
                return themePackageId;
            }

            public void setThemePackageId(String themePackageId) {
                this.themePackageId = themePackageId;
            }

            public String getThemePackageDescription() {
                return themePackageDescription;
            }

            public void setThemePackageDescription(String themePackageDescription) {
                this.themePackageDescription = themePackageDescription;
            }

            public String getThemePackageMainPic() {
                return themePackageMainPic;
            }

            public void setThemePackageMainPic(String themePackageMainPic) {
                this.themePackageMainPic = themePackageMainPic;
            }

            public Integer getThemePackageType() {
                return themePackageType;
            }

            public void setThemePackageType(Integer themePackageType) {
                this.themePackageType = themePackageType;
            }

            public int getThemePackageStyle() {
                return themePackageStyle;
            }

            public void setThemePackageStyle(int themePackageStyle) {
                this.themePackageStyle = themePackageStyle;
            }

            public List<ThemeListBean> getThemeList() {
                return themeList;
            }

            public void setThemeList(List<ThemeListBean> themeList) {
                this.themeList = themeList;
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
                private int themeAdLock;
                private int downnum;
                private int favor;
                private int cancelfavor;
                private List<AppListBean> appList;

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

                public String getThemePackageDescription() {
                    return themePackageDescription;
                }

                public void setThemePackageDescription(String themePackageDescription) {
                    this.themePackageDescription = themePackageDescription;
                }

                public String getThemeImage() {
                    return themeImage;
                }

                public void setThemeImage(String themeImage) {
                    this.themeImage = themeImage;
                }

                public String getThemeWebLink() {
                    return themeWebLink;
                }

                public void setThemeWebLink(String themeWebLink) {
                    this.themeWebLink = themeWebLink;
                }

                public int getThemeAdLock() {
                    return themeAdLock;
                }

                public void setThemeAdLock(int themeAdLock) {
                    this.themeAdLock = themeAdLock;
                }

                public int getDownnum() {
                    return downnum;
                }

                public void setDownnum(int downnum) {
                    this.downnum = downnum;
                }

                public int getFavor() {
                    return favor;
                }

                public void setFavor(int favor) {
                    this.favor = favor;
                }

                public int getCancelfavor() {
                    return cancelfavor;
                }

                public void setCancelfavor(int cancelfavor) {
                    this.cancelfavor = cancelfavor;
                }

                public List<AppListBean> getAppList() {
                    return appList;
                }

                public void setAppList(List<AppListBean> appList) {
                    this.appList = appList;
                }

                public static class AppListBean implements Serializable {
                    private String id;
                    private String name;
                    private Integer categoryId;
                    private String banner;
                    private String color;
                    private String showIcon;
                    private String thumbnailIcon;
                    private MulParaBean mulPara;
                    private List<PicListBean> picList;

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public Integer getCategoryId() {
                        return categoryId;
                    }

                    public void setCategoryId(Integer categoryId) {
                        this.categoryId = categoryId;
                    }

                    public String getBanner() {
                        return banner;
                    }

                    public void setBanner(String banner) {
                        this.banner = banner;
                    }

                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public String getShowIcon() {
                        return showIcon;
                    }

                    public void setShowIcon(String showIcon) {
                        this.showIcon = showIcon;
                    }

                    public String getThumbnailIcon() {
                        return thumbnailIcon;
                    }

                    public void setThumbnailIcon(String thumbnailIcon) {
                        this.thumbnailIcon = thumbnailIcon;
                    }

                    /**
                     * Never null: a response without mulPara gives the default parameters.
                     */
                    public MulParaBean getMulPara() {
                        if (mulPara == null) {
                            mulPara = new MulParaBean();
                        }
                        return mulPara;
                    }

                    public void setMulPara(MulParaBean mulPara) {
                        this.mulPara = mulPara;
                    }

                    public List<PicListBean> getPicList() {
                        return picList;
                    }

                    public void setPicList(List<PicListBean> picList) {
                        this.picList = picList;
                    }

                    public static class MulParaBean implements Serializable {
                        /**
                         * 融合素材参数 1 2 3
                         */
                        private String fusionParameter = "2";

                        public String getFusionParameter() {
                            return fusionParameter == null ? "2" : fusionParameter;
                        }

                        public void setFusionParameter(String fusionParameter) {
                            this.fusionParameter = fusionParameter;
                        }
                    }

                    public static class PicListBean implements Serializable {
                        private String pic;
                        private String icon;
                        private String idName;
                        private int adLock;

                        public String getPic() {
                            return pic;
                        }

                        public void setPic(String pic) {
                            this.pic = pic;
                        }

                        public String getIcon() {
                            return icon;
                        }

                        public void setIcon(String icon) {
                            this.icon = icon;
                        }

                        public String getIdName() {
                            return idName;
                        }

                        public void setIdName(String idName) {
                            this.idName = idName;
                        }

                        public int getAdLock() {
                            return adLock;
                        }

                        public void setAdLock(int adLock) {
                            this.adLock = adLock;
                        }
                    }
                }
            }
        }
    }
}

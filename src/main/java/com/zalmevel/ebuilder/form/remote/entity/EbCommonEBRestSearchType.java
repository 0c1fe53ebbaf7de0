/*
 * Tells whether a REST search came from quick search or from the advanced search panel, each with
 * a label id and a default Chinese description; get maps a constant name back to its value.
 */
package com.zalmevel.ebuilder.form.remote.entity;

public enum EbCommonEBRestSearchType {
    fromQuickSearch(190050l,"来自快捷搜索"),
    fromSearchPanel(190051l,"来自高级搜索");

    private long labelid;
    private String desc;
    //如果在这个Enum有对应的LabelId字段，可以使用这个构造方法
    EbCommonEBRestSearchType(long labelid, String desc) {
        this.labelid = labelid;
        this.desc = desc;
    }
    EbCommonEBRestSearchType(String desc) {
        this.desc = desc;
    }
    EbCommonEBRestSearchType() {}
    public long getLabelid() {
        return labelid;
    }
    public void setLabelid(long labelid) {
        this.labelid = labelid;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Matches on the constant name, not on desc, so get("fromSearchPanel") returns fromSearchPanel
     * and any other string returns null. searchType must not be null, because equals is called on
     * it.
     */
    public static EbCommonEBRestSearchType get(String searchType){
        for (EbCommonEBRestSearchType tpye : EbCommonEBRestSearchType.values()) {
            if (searchType.equals(tpye.name())) {
                return tpye;
            }
        }
        return null;
    }
}

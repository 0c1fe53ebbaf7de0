/*
 * Names the REST interface operations (create, edit, delete, detail, count, paged list) plus an
 * ALL option. Each operation carries a string type, a label id and a default Chinese description,
 * and get maps a type string back to its constant.
 */
package com.zalmevel.ebuilder.form.remote.entity;

public enum EbCommonEBRestInterfaceType {
    ALL("all", 189890l,"全部"),
    ADD_DATA("addData", 190052l,"新建数据"),
    EDIT_DATA("editData", 190053l,"修改数据"),
    DEL_DATA("delData", 190054l,"删除数据"),
    GET_DATA_DETAIL("getDataDetail", 190055l,"获取数据详情"),
    GET_LIST_COUNT("getListCount", 190056l,"获取数据总数"),
    GET_LIST_DATA("getListData", 190057l,"获取分页数据");

    private long labelid;
    private String type;
    private String desc;
    //如果在这个Enum有对应的LabelId字段，可以使用这个构造方法
    EbCommonEBRestInterfaceType(String type, long labelid, String desc) {
        this.labelid = labelid;
        this.type = type;
        this.desc = desc;
    }

    EbCommonEBRestInterfaceType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }
    public long getLabelid() {
        return labelid;
    }

    public void setLabelid(long labelid) {
        this.labelid = labelid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Scans values() in declaration order and compares the type case-sensitively, so
     * get("getListData") returns GET_LIST_DATA. "GetListData", an unknown string or null all
     * return null, so callers must handle a null result.
     */
    public static EbCommonEBRestInterfaceType get(String type){
        for (EbCommonEBRestInterfaceType option : EbCommonEBRestInterfaceType.values()) {
            if (option.getType().equals(type)) {
                return option;
            }
        }
        return null;
    }
}

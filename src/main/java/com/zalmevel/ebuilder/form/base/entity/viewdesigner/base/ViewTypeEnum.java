/*
 * Lists the view types, each with a string id, a label id and fallback text, and maps ids back to
 * constants. Lookups go through getViewTypeEnum, which scans values() in declaration order.
 * getEnumContent builds on that lookup to return display text, resolving the label through
 * SystemEnv on each call.
 */
package com.zalmevel.ebuilder.form.base.entity.viewdesigner.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 视图类型
 */
public enum ViewTypeEnum {
    tableView("tableView", 56224l, SystemEnv.getHtmlLabelName(190376L,"表格视图")),
    calendarView("calendarView", 55794l, SystemEnv.getHtmlLabelName(190283L,"日历")),
    mindMapView("mindMapView", 55988l, SystemEnv.getHtmlLabelName(190286L,"思维导图")),
    occupyView("occupyView", 94012l, SystemEnv.getHtmlLabelName(190303L,"占用视图")),
    kanbanView("kanbanView", 55974l, SystemEnv.getHtmlLabelName(190315L,"看板视图")),
    view("view", 212184l, SystemEnv.getHtmlLabelName(212184L,"视图"));


    private String id;
    private Long labelId;
    private String content;
    ViewTypeEnum(String id,Long labelId, String content) {
        this.id = id;
        this.labelId = labelId;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    /**
     * Enum constants are single shared instances, so any setter here changes the value every
     * caller in the JVM sees.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        // Resolves the label again on every call rather than returning the text stored at
        // construction, so the stored content only serves as the fallback passed with labelId.
        return SystemEnv.getHtmlLabelName(labelId, content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JsonIgnore
    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    /**
     * 从id获取对应的枚举类
     *
     * @param id id
     * @return ViewTypeEnum
     */
    public static ViewTypeEnum getViewTypeEnum(String id, ViewTypeEnum defaultValue){
        // Null and empty ids both return defaultValue before any scan.
        if (id == null || "".equals(id)){
         return defaultValue;
        }
        ViewTypeEnum[] values = ViewTypeEnum.values();
        for (ViewTypeEnum entry : values) {
            // The match is exact and case sensitive: "kanbanView" returns kanbanView, but
            // "KanbanView" falls through to defaultValue.
            if (entry.getId().equals(id)){
                return entry;
            }
        }
        return defaultValue;
    }

    /**
     * 从id获取对应的枚举类
     *
     * @param id id
     * @return ViewTypeEnum
     */
    public static ViewTypeEnum getViewTypeEnum(String id){
        return getViewTypeEnum(id, null);
    }

    /**
     * 从id获取对应的枚举类
     *
     * @param id id
     * @return String 显示内容
     */
    public static String getEnumContent(String id){
        ViewTypeEnum anEnum = getViewTypeEnum(id);
        // Unknown, null or empty ids give an empty string, never null.
        if (anEnum == null) return "";
        return anEnum.getContent();
    }
}

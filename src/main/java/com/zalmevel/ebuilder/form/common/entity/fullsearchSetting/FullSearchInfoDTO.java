/*
 * Bundles the full-text search settings of one object for transfer: the on/off switch, the
 * permission check mode, the fields left out of pushing, the group name, the title field and the
 * index settings of each file field. The option lists notPushOptions and fullSearchTitleOptions
 * hold the choices offered, while notPushFields and fullSearchTitle hold what was picked, so each
 * pair travels together. Each entry of fileIndexDTOList is a FullSearchFileIndexDTO. The
 * all-argument constructor fills every field in one call, and the no-argument one leaves them
 * empty for setters or a JSON deserializer.
 */
package com.zalmevel.ebuilder.form.common.entity.fullsearchSetting;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;

import java.io.Serializable;
import java.util.List;

public class FullSearchInfoDTO implements Serializable {

    /**
     * Both ids are written to JSON as strings, e.g. 1234 becomes "1234", so JavaScript clients
     * keep their exact digits.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 权限检查    0 不开启，1 不检查,2 检查
     */
    private int enableRight;
    /**
     * 不推送字段的可选值
     */
    private List<SimpleItem> notPushOptions;
    /**
     * 不推送字段IDS,多选
     */
    private String notPushFields;
    /**
     * 分组名称
     */
    private String groupName;
    /**
     * 标题字段可选项
     */
    private List<SimpleItem> fullSearchTitleOptions;
    /**
     * 标题字段
     */
    private String fullSearchTitle;
    /**
     * 文件字段
     */
    private List<FullSearchFileIndexDTO> fileIndexDTOList;

    /**
     * 是否开启全文检索(0:关闭,1:开启)
     */
    private String enableFullSearch;

    /**
     * The switch is a String, so test it against "1", not the number 1; it is null when never set.
     */
    public String getEnableFullSearch() {
        return enableFullSearch;
    }

    public void setEnableFullSearch(String enableFullSearch) {
        this.enableFullSearch = enableFullSearch;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * A primitive int, so an unset value reads 0, which the field comment maps to not enabled.
     */
    public int getEnableRight() {
        return enableRight;
    }

    public void setEnableRight(int enableRight) {
        this.enableRight = enableRight;
    }

    public List<SimpleItem> getNotPushOptions() {
        return notPushOptions;
    }

    public void setNotPushOptions(List<SimpleItem> notPushOptions) {
        this.notPushOptions = notPushOptions;
    }

    /**
     * Several ids sit in this one String; this class neither splits nor checks them.
     */
    public String getNotPushFields() {
        return notPushFields;
    }

    public void setNotPushFields(String notPushFields) {
        this.notPushFields = notPushFields;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<SimpleItem> getFullSearchTitleOptions() {
        return fullSearchTitleOptions;
    }

    public void setFullSearchTitleOptions(List<SimpleItem> fullSearchTitleOptions) {
        this.fullSearchTitleOptions = fullSearchTitleOptions;
    }

    public String getFullSearchTitle() {
        return fullSearchTitle;
    }

    public void setFullSearchTitle(String fullSearchTitle) {
        this.fullSearchTitle = fullSearchTitle;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<FullSearchFileIndexDTO> getFileIndexDTOList() {
        return fileIndexDTOList;
    }

    public void setFileIndexDTOList(List<FullSearchFileIndexDTO> fileIndexDTOList) {
        this.fileIndexDTOList = fileIndexDTOList;
    }

    /**
     * Arguments follow the field order, with enableFullSearch last; the lists are stored as
     * passed, not copied.
     */
    public FullSearchInfoDTO(Long id, Long objId, int enableRight, List<SimpleItem> notPushOptions, String notPushFields,
                             String groupName, List<SimpleItem> fullSearchTitleOptions, String fullSearchTitle,
                             List<FullSearchFileIndexDTO> fileIndexDTOList, String enableFullSearch) {
        this.id = id;
        this.objId = objId;
        this.enableRight = enableRight;
        this.notPushOptions = notPushOptions;
        this.notPushFields = notPushFields;
        this.groupName = groupName;
        this.fullSearchTitleOptions = fullSearchTitleOptions;
        this.fullSearchTitle = fullSearchTitle;
        this.fileIndexDTOList = fileIndexDTOList;
        this.enableFullSearch = enableFullSearch;
    }

    /**
     * Leaves every reference field null and enableRight at 0.
     */
    public FullSearchInfoDTO() {
    }
}

/*
 * Holds, as plain fields with getters and setters, the state one link-parameter configuration
 * passes between steps: left and right objects and their ids, one or many data ids, left-field
 * lookups, a Virtualform, row data and the parsed parameter list. Three lookups come in pairs, one
 * keyed by Long and one, suffixed 2, keyed by String. Nothing here keeps a pair, or an object and
 * its id, in step, so whoever fills one side must also fill the other if readers rely on both.
 * Getters return the stored collections themselves, so changes made through them change this
 * holder.
 */
package com.zalmevel.ebuilder.form.base.entity.link;

import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;

import java.util.List;
import java.util.Map;

/**
 * 用于解析关联参数配置的构造结构
 */
public class LinkParamConfigEntity {
    private Obj leftObj;
    private Obj rightObj;
    /**
     * Long-keyed form of this lookup; leftFieldARightValueMap2 holds the String-keyed form and
     * stays null unless it is set separately.
     */
    private Map<Long,String> leftFieldARightValueMap;
    private Map<String,String> leftFieldARightValueMap2;
    private Map<Long,String> leftShowNameMap;
    private Map<String,String> leftShowNameMap2;
    /**
     * dataId and dataIds are independent: the three-argument constructor fills only dataId and
     * leaves dataIds null.
     */
    private Long dataId;
    private List<Long> dataIds;
    /**
     * These ids are not read from leftObj or rightObj, and both constructors leave leftObj and
     * rightObj null.
     */
    private Long leftObjId;
    private Long rightObjId;
    /**
     * Left-field lookup by Long key; leftFieldMap2 holds a separate lookup by String key.
     */
    private Map<Long, IField> leftFieldMap;
    private Map<String, IField> leftFieldMap2;
    /**
     * A Boolean, so it is null until set; getAdvancedView returns that null, and unboxing it would
     * throw NullPointerException.
     */
    private Boolean isAdvancedView;//是否高级展示
    /**
     * Like every other reference field here, these start null and neither constructor sets them.
     */
    private Map<String, String> dataInfo;
    private List<LinkParam> linkParamsList;
    private Virtualform virtualform;

    public Virtualform getVirtualform() {
        return virtualform;
    }
    public void setVirtualform(Virtualform virtualform) {
        this.virtualform = virtualform;
    }
    public List<LinkParam> getLinkParamsList() {
        return linkParamsList;
    }

    public void setLinkParamsList(List<LinkParam> linkParamsList) {
        this.linkParamsList = linkParamsList;
    }

    public Map<String, String> getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(Map<String, String> dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * The accessors drop the is prefix, so bean-style mappers see the property as advancedView,
     * not isAdvancedView.
     */
    public Boolean getAdvancedView() {
        return isAdvancedView;
    }

    public void setAdvancedView(Boolean advancedView) {
        isAdvancedView = advancedView;
    }

    public Obj getLeftObj() {
        return leftObj;
    }

    public void setLeftObj(Obj leftObj) {
        this.leftObj = leftObj;
    }

    public Obj getRightObj() {
        return rightObj;
    }

    public void setRightObj(Obj rightObj) {
        this.rightObj = rightObj;
    }

    public Map<Long, String> getLeftFieldARightValueMap() {
        return leftFieldARightValueMap;
    }

    public void setLeftFieldARightValueMap(Map<Long, String> leftFieldARightValueMap) {
        this.leftFieldARightValueMap = leftFieldARightValueMap;
    }

    public Map<Long, String> getLeftShowNameMap() {
        return leftShowNameMap;
    }

    public void setLeftShowNameMap(Map<Long, String> leftShowNameMap) {
        this.leftShowNameMap = leftShowNameMap;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public List<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public Long getLeftObjId() {
        return leftObjId;
    }

    public void setLeftObjId(Long leftObjId) {
        this.leftObjId = leftObjId;
    }

    public Long getRightObjId() {
        return rightObjId;
    }

    public void setRightObjId(Long rightObjId) {
        this.rightObjId = rightObjId;
    }

    public Map<Long, IField> getLeftFieldMap() {
        return leftFieldMap;
    }

    public void setLeftFieldMap(Map<Long, IField> leftFieldMap) {
        this.leftFieldMap = leftFieldMap;
    }

    /**
     * Fills only the three ids; every map, list and object field stays null, so callers must set
     * each lookup they later read.
     */
    public LinkParamConfigEntity(Long dataId, Long leftObjId, Long rightObjId) {
        this.dataId = dataId;
        this.leftObjId = leftObjId;
        this.rightObjId = rightObjId;
    }

    /**
     * Leaves every field null; the holder is then filled through setters.
     */
    public LinkParamConfigEntity() {
    }

    /**
     * String-keyed counterpart of getLeftFieldARightValueMap; the two are stored separately and
     * are not synced.
     */
    public Map<String, String> getLeftFieldARightValueMap2() {
        return leftFieldARightValueMap2;
    }

    public void setLeftFieldARightValueMap2(Map<String, String> leftFieldARightValueMap2) {
        this.leftFieldARightValueMap2 = leftFieldARightValueMap2;
    }

    public Map<String, String> getLeftShowNameMap2() {
        return leftShowNameMap2;
    }

    public void setLeftShowNameMap2(Map<String, String> leftShowNameMap2) {
        this.leftShowNameMap2 = leftShowNameMap2;
    }

    public Map<String, IField> getLeftFieldMap2() {
        return leftFieldMap2;
    }

    public void setLeftFieldMap2(Map<String, IField> leftFieldMap2) {
        this.leftFieldMap2 = leftFieldMap2;
    }
}

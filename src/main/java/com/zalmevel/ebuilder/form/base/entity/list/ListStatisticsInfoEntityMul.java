/*
 * Carries one statistics item of a list view between the server and its clients, as a plain bean
 * whose fields are read and written only through getters and setters with no checks or derived
 * values. Every Long identifier is annotated for both Jackson and fastjson so that either library
 * writes it as a JSON string. The name and unit fields are typed Object, so they take whatever
 * structure was set or deserialized. The join settings start as a non-null object, while the
 * nested types declared here describe a join type, the join target and its list of join fields.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ListStatisticsInfoEntityMul implements java.io.Serializable {


    /**
     * Jackson and fastjson each need their own annotation; keeping both means either library
     * writes the id as a string such as "1234567890123456789", so JavaScript clients, whose
     * numbers keep exact integers only up to 2^53, get every digit. Dropping one annotation makes
     * that library emit a bare number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
    private Long id;
    /**
     * 列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
    private Long listId;
    /**
     * 统计项名称
     */
    private Object statisticsName;

    /**
     * 统计项开关
     */
    private String  statisticsEnable;

    /**
     * 表单类型
     */
    private String formType;

    /**
     * 表单类型前端展示
     */
    private String formTypeSpan;

    /**
     * 统计项类型
     */
    private String statisticsType;

    /**
     * 统计项类型前端展示
     */
    private String statisticsTypeSpan;

    /**
     * 字段
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
    private Long fieldId;

    /**
     *  表名/字段
     */
    private String fieldIdSpan;

    /**
     * 筛选条件id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
    private Long conditionId;

    /**
     * 图标
     */
    private String icon;
    
    private String rootdata;
    
    private Integer showOrder;

    /**
     * 保留小数位
     */
    private Integer decimalPlaces;



    /**
     * Created eagerly, so getJoinField returns a usable object until setJoinField(null) is called.
     * Its type is the nested class of ListStatisticsInfoEntity, not the JoinFieldEntity declared
     * in this class, and the two cannot be assigned to each other.
     */
    private ListStatisticsInfoEntity.JoinFieldEntity joinField = new ListStatisticsInfoEntity.JoinFieldEntity();

    /**
     * Serialized as a string for the same precision reason as the other Long ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
    private Long subFormId;

    /**
     * A primitive, so it is false unless set. Because the accessors are isEncryptField and
     * setEncryptField, bean-based mappers such as Jackson and fastjson name this property
     * encryptField, not isEncryptField; renaming the accessors changes the JSON key.
     */
    private boolean isEncryptField;

    /**
     * 是否开启富文本展示
     */
    private String isRichText;

    /**
     * 展示格式
     */
    private String showFormat;

    /**
     * 单位
     */
    private Object showUnit;

    /**
     * 第三方打标
     */
    private Integer thirdPartyFlag;

    private String operation;

    /**
     * Held as text, so any date formatting happens before it is set; this class neither parses nor
     * checks it.
     */
    private String createTime;

    /**
     * Groups a join type, a join target object and the list of joined fields. Its joinObj is typed
     * with ListStatisticsInfoEntity's JoinObjEntity rather than the one nested here.
     */
    public static class JoinFieldEntity implements Serializable {
        private ListStatisticsInfoEntity.JoinObjEntity joinObj = new ListStatisticsInfoEntity.JoinObjEntity();

        /**
         * 联表类型
         */
        private String joinType;

        /**
         * The default is Collections.emptyList(), which is immutable: calling add on it throws
         * UnsupportedOperationException, so pass a mutable list through setJoinFields before
         * adding entries.
         */
        private List<ListStatisticsJoinFieldInfoEntity> joinFields = Collections.emptyList();

        public ListStatisticsInfoEntity.JoinObjEntity getJoinObj() {
            return joinObj;
        }

        public void setJoinObj(ListStatisticsInfoEntity.JoinObjEntity joinObj) {
            this.joinObj = joinObj;
        }

        public String getJoinType() {
            return joinType;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }

        public List<ListStatisticsJoinFieldInfoEntity> getJoinFields() {
            return joinFields;
        }

        public void setJoinFields(List<ListStatisticsJoinFieldInfoEntity> joinFields) {
            this.joinFields = joinFields;
        }
    }

    public static class JoinObjEntity implements Serializable {
        /**
         * Written as a string by both libraries, like the outer class's ids.
         */
        @JsonSerialize(using = ToStringSerializer.class)
        @JSONField(serializeUsing = com.alibaba.fastjson.serializer.ToStringSerializer.class)
        private Long id;
        /**
         * 联表字段id
         */
        private String content;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    /**
     * Returns whatever object was set or deserialized, such as a String or a map, so callers must
     * check its type before casting.
     */
    public Object getStatisticsName() {
        return statisticsName;
    }

    public void setStatisticsName(Object statisticsName) {
        this.statisticsName = statisticsName;
    }

    public String getStatisticsEnable() {
        return statisticsEnable;
    }

    public void setStatisticsEnable(String statisticsEnable) {
        this.statisticsEnable = statisticsEnable;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getRootdata() {
        return rootdata;
    }

    public void setRootdata(String rootdata) {
        this.rootdata = rootdata;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Integer getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(Integer decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public ListStatisticsInfoEntity.JoinFieldEntity getJoinField() {
        return joinField;
    }

    public void setJoinField(ListStatisticsInfoEntity.JoinFieldEntity joinField) {
        this.joinField = joinField;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public boolean isEncryptField() {
        return isEncryptField;
    }

    public void setEncryptField(boolean encryptField) {
        isEncryptField = encryptField;
    }

    /**
     * The field is a String rather than a boolean, so the getter keeps the "Is" in its name and
     * the JSON key stays isRichText, unlike encryptField.
     */
    public String getIsRichText() {
        return isRichText;
    }

    public void setIsRichText(String isRichText) {
        this.isRichText = isRichText;
    }

    public String getShowFormat() {
        return showFormat;
    }

    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;
    }

    /**
     * Typed Object like the statistics name, so the unit may be any value or structure; callers
     * must check its type before using it.
     */
    public Object getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(Object showUnit) {
        this.showUnit = showUnit;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFieldIdSpan() {
        return fieldIdSpan;
    }

    public void setFieldIdSpan(String fieldIdSpan) {
        this.fieldIdSpan = fieldIdSpan;
    }

    public String getFormTypeSpan() {
        return formTypeSpan;
    }

    public void setFormTypeSpan(String formTypeSpan) {
        this.formTypeSpan = formTypeSpan;
    }

    public String getStatisticsTypeSpan() {
        return statisticsTypeSpan;
    }

    public void setStatisticsTypeSpan(String statisticsTypeSpan) {
        this.statisticsTypeSpan = statisticsTypeSpan;
    }
}

/*
 * Carries the settings of one custom list as a bean that Jackson reads and writes, from its form
 * and page ids, name and paging through to grouping, batch editing, card layout and pinning to the
 * top. On reading, ignoreUnknown drops JSON keys that match no property. On writing, NON_NULL
 * leaves out null wrapper and object fields, while the primitive fields are always written. Each
 * Long id annotated with ToStringSerializer goes out as a JSON string, and the getters and setters
 * store and return values without checks.
 */
package com.zalmevel.ebuilder.form.base.request.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 自定义列表入参实体
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListMultilingual implements Serializable {
    //主键id
    @JsonSerialize(using=ToStringSerializer.class)
    private Long id;
    //tenantKey
    private String tenantKey;
    //关联表单标识id
    @JsonSerialize(using=ToStringSerializer.class)
    private Long objId;
    //列表名称
    private Object name;
    //新建列表人id
    @JsonSerialize(using=ToStringSerializer.class)
    private Long creator;
    //创建时间
    private Date createTime;
    //每页显示数据条数
    private Integer pageSize;
    //是否默认列表
    private String isDefault;
    //0:未删除,1:已删除
    private String isDelete;
    //0:未添加;1:已添加
    private String isSaved;
    //筛选条件id
    @JsonSerialize(using=ToStringSerializer.class)
    private Long conditionId;
    //筛选条件
    private String conditionText;
    //分组显示
    private Integer enableGroup;
    //分组字段
    @JsonSerialize(using=ToStringSerializer.class)
    private Long groupField;
    //编辑时间
    private Date updateTime;
    //删除方式(0逻辑删除,1物理删除)
    private int deleteType;
    //总数
    private int totalNum=0;
    //处理进度
    private int processed;
    /**
     * Set explicitly, so Java serialization does not compute a value from the class shape; adding
     * or removing fields keeps the same id, and readers get default values for fields that are
     * missing.
     */
    private static final long serialVersionUID = 1L;
    //父字段
    @JsonSerialize(using=ToStringSerializer.class)
    private Long supField;
    //对应字段信息
    private List<Field> ebuilderFields;
    //是否是旧版本页面
    private Integer hasOldPage;
    //是否开启高级搜索
    private Integer commonSearch;
    //行字体/字体颜色设置
    private Integer colorShowType;
    //数据统计位置
    private String statisticsPosition;
    //是否开启子列表
    private Integer openChildList;
    //是否展示关注
    private String  isShowFollow;
    //没查看权限的列表显示数据
    private Integer isNoPermissionList;
    //是否打开置顶功能
    private Integer setTop;
    //置顶条件
    private String setTopType;
    //布局模式
    private String listModeType;
    //自定义列表 卡片 行数
    private Integer  gridRow;
    //自定义列表 卡片 列数
    private Integer  gridCol;
    //自定义列表 卡片 布局自定义
    private String  gridWidthType;
    //自定义列表 卡片 布局自定义宽度比例
    private Integer  gridWidth;
    //自定义列表 卡片 布局自定义高度
    private Integer  gridHeight;
    //自定义列表 卡片 固定显示字段
    private String  gridShowColumn;
    //列表及移动菜单元素状态
    private Integer readState;
    //隐藏选择框
    private Integer  hideCheckbox;
    //是否批量编辑
    private Integer batchEdit;
    //批量编辑可编辑字段控件
    private String batchEditFields;
    //是否支持新建
    private Integer batchAdd;
    //新建可编辑字段控件
    private String batchAddFields;
    //开启批量编辑/删除的条件
    private Integer batchEditValue;
    //表单数据提交参数
    private String conditionData;
    //操作列是否固定
    private Integer operatColumnFixation;
    //描述
    private Object describe;
    //判断是否是系统列表
    private boolean isSystem;
    //系统列表list/cards
    private String type;
    //第三方接口添加数据支持
    private boolean thirdPartySupport=false;

    //页面标识id
    @JsonSerialize(using=ToStringSerializer.class)
    private Long pageId;

    //自定义视图类型
    private EBListType viewType;

    //是否跟随主表单参照条件刷新
    private boolean referenceEbuilderBrowser;

    /**
     * Jackson strips the get prefix, so this boolean is read and written under the JSON key
     * isSystem, which matches setIsSystem. A plain isSystem() getter would have exposed it as
     * system instead.
     */
    public boolean getIsSystem() {
        return isSystem;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }


    public Integer getBatchEditValue() {
        return batchEditValue;
    }

    public void setBatchEditValue(Integer batchEditValue) {
        this.batchEditValue = batchEditValue;
    }

    /**
     * Because it is static, Jackson does not treat it as a property, and serialVersionUID never
     * appears in the JSON.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }

    /**
     * The id is written as a JSON string through ToStringSerializer, set both on the field and on
     * this getter; for example, 42 becomes "42".
     */
    @JsonSerialize(using=ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    @JsonSerialize(using=ToStringSerializer.class)
    public void setId(Long id) {
        this.id = id;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    /**
     * A primitive that starts at 0, so NON_NULL never hides it, and a request without totalNum
     * leaves it at 0.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Declared as Object so any JSON value fits: a string stays a String, while a JSON object
     * becomes a LinkedHashMap, so {"a":"b"} yields a map with one entry.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    @JsonSerialize(using=ToStringSerializer.class)
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(String isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * Annotated on the field with ToStringSerializer, so it goes out as a JSON string, as do
     * groupField, supField and pageId.
     */
    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public Long getGroupField() {
        return groupField;
    }

    public void setGroupField(Long groupField) {
        this.groupField = groupField;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * A request without deleteType yields 0 because the field is a primitive int, so an absent
     * value and an explicit 0 cannot be told apart.
     */
    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public Long getSupField() {
        return supField;
    }

    public void setSupField(Long supField) {
        this.supField = supField;
    }

    public List<Field> getEbuilderFields() {
        return ebuilderFields;
    }

    public void setEbuilderFields(List<Field> ebuilderFields) {
        this.ebuilderFields = ebuilderFields;
    }

    /**
     * A primitive int like totalNum, so it always appears in the output, as 0 when it was never
     * set.
     */
    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }


    public Integer getCommonSearch() {

        return commonSearch;

    }



    public void setCommonSearch(Integer commonSearch) {

        this.commonSearch = commonSearch;

    }

    public Integer getOperatColumnFixation() {
        return operatColumnFixation;
    }

    public void setOperatColumnFixation(Integer operatColumnFixation) {
        this.operatColumnFixation = operatColumnFixation;
    }

    /**
     * Typed as Object like name, so the same binding rules apply: strings stay strings and JSON
     * objects become maps.
     */
    public Object getDescribe() {
        return describe;
    }

    public void setDescribe(Object describe) {
        this.describe = describe;
    }

    /**
     * The is prefix makes Jackson use the key thirdPartySupport. The field starts as false, so a
     * request without this key leaves support off.
     */
    public boolean isThirdPartySupport() {
        return thirdPartySupport;
    }

    public void setThirdPartySupport(boolean thirdPartySupport) {
        this.thirdPartySupport = thirdPartySupport;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    /**
     * By default Jackson matches the JSON string to an EBListType constant name and fails on a
     * name it does not know, unless the mapper is set to read unknown values as null.
     */
    public EBListType getViewType() {
        return viewType;
    }

    public void setViewType(EBListType viewType) {
        this.viewType = viewType;
    }
    /**
     * 是否跟随主表单参照条件刷新
     */
    public boolean isReferenceEbuilderBrowser() {
        // Exposed under the key referenceEbuilderBrowser through the is prefix; because the field
        // is a primitive, it reads as false when the key is absent.
        return referenceEbuilderBrowser;
    }

    /**
     * 是否跟随主表单参照条件刷新
     */
    public void setReferenceEbuilderBrowser(boolean referenceEbuilderBrowser) {
        this.referenceEbuilderBrowser = referenceEbuilderBrowser;
    }
}

/*
 * Holds an object's configuration as a mutable bean on top of what BaseEntity provides. Each
 * setting is a private field whose getter and setter store and return it unchanged. The one
 * exception is getFullSearch, which returns "1" in place of an empty or "0" value. No setter has
 * side effects, so the order of setter calls does not matter. Fields marked with
 * ToStringSerializer reach Jackson JSON as strings, while the other numeric fields declared here
 * are written as numbers. Jackson takes property names from the getter names, so renaming a getter
 * changes the JSON key.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.client.entity.obj.FormCreateWay;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Nothing here is synchronized, so an instance shared between threads needs outside locking. Java
 * serialization succeeds only when the values held in the Object, List and Map fields, and the
 * FormCreateWay, are serializable too.
 */
public class ObjMultilingual extends BaseEntity implements Serializable {
    //编辑页面视图
    boolean editableView;
    /**
     * ToStringSerializer writes appId as a JSON string. The value 9007199254740993 therefore
     * reaches a JavaScript client intact, whereas as a number it would round to 9007199254740992
     * in a 64-bit double.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long appId;

    /**
     * Typed Object, so it keeps whatever type the setter received, and readers must check the
     * runtime type before casting. showName, description, vformSourceName and showPageName behave
     * the same way.
     */
    private Object name;

    private Object showName;

    private Object description;

    private String dnTemplate;

    /**
     * A String, unlike the Integer dnEdit, so tests against it must use String.equals rather than
     * numeric comparison.
     */
    private String dnEnable;

    /**
     * Boxed Byte: holds -128 to 127 and stays null until setStatus is called.
     */
    private Byte status;

    private Integer order;

    private String tableType;

    private String tableName;

    private String permissionId;

    private String formId;

    private String defaultListId;

    /**
     * Written as a JSON string, as appId is, so its full 64-bit value survives in clients.
     */
    @JsonSerialize(using=ToStringSerializer.class)
    private Long groupId;

    private Integer hasOldPage;

    private Integer openMatter;
    //流程默认范围
    private String matterScope;

    private String matterName;

    private Integer matterRightPass;

    /**
     * ToStringSerializer on an Integer makes JSON show 1 as "1". readCardMatter and
     * createCardMatter are written the same way.
     */
    @JsonSerialize(using=ToStringSerializer.class)
    private Integer matterSingle;

    private String matterIcon;
    //草稿保存
    private Integer autoSave;
    //流程表单草稿保存（新建页面）
    private Integer autoSaveNewLayout;
    //流程表单草稿保存（编辑页面）
    private Integer autoSaveEditLayout;

    private Integer dnEdit;
    //启用单据头
    private Integer isHiddenHeader;

    private Integer quickEdit;

    /**
     * A String despite the is prefix, so it is not limited to two values and is null until set.
     */
    private String isNewLayout;

    /**
     * Written as a JSON string so all 64 bits stay intact for JavaScript readers.
     */
    @JsonSerialize(using=ToStringSerializer.class)
    private Long workflowId;

    private Integer classification;

    private String vformSourceType;

    private String vformGroupId;

    private String vformSourceId;

    /**
     * Has no ToStringSerializer, so unlike appId it is written as a JSON number.
     */
    private Long vformAppId;

    /**
     * 高级设计
     * */
    private boolean isAdvance;

    private Integer publicRightTable;

    private Integer enableComment;

    private Integer enableLog;

    private String vformDataPermission;

    private Object vformSourceName;

    private boolean enableFullSearch;

    private String fullSearch;

    private FormCreateWay formCreateWay;

    @JsonSerialize(using=ToStringSerializer.class)
    private Integer readCardMatter;

    @JsonSerialize(using=ToStringSerializer.class)
    private Integer createCardMatter;

    /**
     * Primitive, so it reads false until setIsPhysical(true) is called. Jackson names the property
     * isPhysical after getIsPhysical.
     */
    private boolean isPhysical;

    /**
     * Starts at 0 rather than null, so getGroupKey returns 0 on a fresh instance.
     * setGroupKey(null) still stores null.
     */
    private Integer groupKey = 0;

    private Integer enableFileDelete;

    /**
     * 隐藏表单标题
     */
    private Integer hiddenFormTitle;

    /**
     * 数据标题全局生效
     */
    private Integer pageNameAllIn;

    /**
     * 列表显示数据名称
     */
    private  Object showPageName;

    /**
     * 数据关联单据授权
     */
    private Integer associatedAuthorization;
    /**
     * 数据关联单据授权映射字段
     */
    private String authorizationFields;


    /**
     * vform是否是物理表单
     */
    private Integer vformIsPhysical;


    private Integer thirdPartyFlag;
    /**
     * 是否启用【默认列表】
     */
    private boolean defaultNlsit;

    /**
     * Stored and returned by reference: changes made through the list from getDefaultFields show
     * up in this object, and costTime behaves the same way.
     */
    private List<EbFormField> defaultFields;

    /**
     * 记录各个参数的耗时情况
     */
    private Map<String,String> costTime;

    /**
     * 单据对象分类
     */
    private String objType;

    /**
     * 表单是否能够创建数据
     */
    private boolean formDataCreate;

    /**
     * 可用范围类型
     */
    private Integer shareType;

    /**
     * 可用范围接口json格式字符串
     */
    private String shareContent;

    /**
     * Named get rather than is. Jackson still treats it as the boolean property editableView, and
     * getEnableFullSearch and getDefaultNlsit work the same way.
     */
    public boolean getEditableView() {
        return editableView;
    }

    public void setEditableView(boolean editableView) {
        this.editableView = editableView;
    }

    public Integer getReadCardMatter() {
        return readCardMatter;
    }

    public void setReadCardMatter(Integer readCardMatter) {
        this.readCardMatter = readCardMatter;
    }

    public Integer getCreateCardMatter() {
        return createCardMatter;
    }

    public void setCreateCardMatter(Integer createCardMatter) {
        this.createCardMatter = createCardMatter;
    }

    /**
     * Returns null when never set, and unboxing that into an int throws NullPointerException, so
     * callers must null-check first. Every Integer getter here shares this; getGroupKey differs
     * only in starting at 0.
     */
    public Integer getEnableComment() {
        return enableComment;
    }

    public void setEnableComment(Integer enableComment) {
        this.enableComment = enableComment;
    }

    public Integer getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(Integer enableLog) {
        this.enableLog = enableLog;
    }

    public Integer getPublicRightTable() {
        return publicRightTable;
    }

    public void setPublicRightTable(Integer publicRightTable) {
        this.publicRightTable = publicRightTable;
    }

    public Integer getDnEdit() {
        return dnEdit;
    }

    public void setDnEdit(Integer dnEdit) {
        this.dnEdit = dnEdit;
    }

    public Integer getQuickEdit() {
        return quickEdit;
    }

    public void setQuickEdit(Integer quickEdit) {
        this.quickEdit = quickEdit;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getShowName() {
        return showName;
    }

    public void setShowName(Object showName) {
        this.showName = showName;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getDnTemplate() {
        return dnTemplate;
    }

    public void setDnTemplate(String dnTemplate) {
        this.dnTemplate = dnTemplate;
    }

    public String getDnEnable() {
        return dnEnable;
    }

    public void setDnEnable(String dnEnable) {
        this.dnEnable = dnEnable;
    }

    public Integer getHasOldPage() {
        return hasOldPage;
    }

    public void setHasOldPage(Integer hasOldPage) {
        this.hasOldPage = hasOldPage;
    }

    public String getDefaultListId() {
        return defaultListId;
    }

    public void setDefaultListId(String defaultListId) {
        this.defaultListId = defaultListId;
    }

    public Integer getOpenMatter() {
        return openMatter;
    }

    public void setOpenMatter(Integer openMatter) {
        this.openMatter = openMatter;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public Integer getMatterRightPass() {
        return matterRightPass;
    }

    public void setMatterRightPass(Integer matterRightPass) {
        this.matterRightPass = matterRightPass;
    }

    public Integer getMatterSingle() {
        return matterSingle;
    }

    public void setMatterSingle(Integer matterSingle) {
        this.matterSingle = matterSingle;
    }

    public String getMatterIcon() {
        return matterIcon;
    }

    public void setMatterIcon(String matterIcon) {
        this.matterIcon = matterIcon;
    }

    public Integer getAutoSave() {
        return autoSave;
    }

    public void setAutoSave(Integer autoSave) {
        this.autoSave = autoSave;
    }

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public String getIsNewLayout() {
        return isNewLayout;
    }

    public void setIsNewLayout(String isNewLayout) {
        this.isNewLayout = isNewLayout;
    }

    public Integer getClassification() {
        return classification;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    public String getVformSourceType() {
        return vformSourceType;
    }

    public void setVformSourceType(String vformSourceType) {
        this.vformSourceType = vformSourceType;
    }

    public String getVformGroupId() {
        return vformGroupId;
    }

    public void setVformGroupId(String vformGroupId) {
        this.vformGroupId = vformGroupId;
    }

    public String getVformSourceId() {
        return vformSourceId;
    }

    public void setVformSourceId(String vformSourceId) {
        this.vformSourceId = vformSourceId;
    }

    /**
     * The field is private, so Jackson derives the property name isAdvance from this getter and
     * setIsAdvance. Renaming either method changes the JSON key.
     */
    public boolean getIsAdvance() {
        return isAdvance;
    }

    /**
     * The parameter is named advance, so the bare assignment reaches the field without needing
     * this.
     */
    public void setIsAdvance(boolean advance) {
        isAdvance = advance;
    }

    public String getVformDataPermission() {
        return vformDataPermission;
    }

    public void setVformDataPermission(String vformDataPermission) {
        this.vformDataPermission = vformDataPermission;
    }

    public Object getVformSourceName() {
        return vformSourceName;
    }

    public void setVformSourceName(Object vformSourceName) {
        this.vformSourceName = vformSourceName;
    }

    public boolean getEnableFullSearch() {
        return enableFullSearch;
    }

    public void setEnableFullSearch(boolean enableFullSearch) {
        this.enableFullSearch = enableFullSearch;
    }

    /**
     * Returns "1" when Util.isEmpty finds the stored value empty or the value equals "0";
     * otherwise it returns the stored value. So "0" reads back as "1" and "2" as "2". Only the
     * returned value is replaced: the field keeps what setFullSearch stored, but JSON built from
     * this getter shows the substitute.
     */
    public String getFullSearch() {
        // The literal comes first in equals, so this test cannot throw when fullSearch is null.
        if(Util.isEmpty(fullSearch) || "0".equals(fullSearch)){
            return "1";
        }
        return fullSearch;
    }

    public void setFullSearch(String fullSearch) {
        this.fullSearch = fullSearch;
    }

    public boolean getIsPhysical() {
        return isPhysical;
    }

    /**
     * Same bare assignment as setIsAdvance: the parameter name physical differs from the field
     * name.
     */
    public void setIsPhysical(boolean physical) {
        isPhysical = physical;
    }

    public Integer getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(Integer groupKey) {
        this.groupKey = groupKey;
    }

    public Integer getIsHiddenHeader() {
        return isHiddenHeader;
    }

    public void setIsHiddenHeader(Integer isHiddenHeader) {
        this.isHiddenHeader = isHiddenHeader;
    }

    public Integer getEnableFileDelete() {
        return enableFileDelete;
    }

    public void setEnableFileDelete(Integer enableFileDelete) {
        this.enableFileDelete = enableFileDelete;
    }

    public Integer getHiddenFormTitle() {
        return hiddenFormTitle;
    }

    public void setHiddenFormTitle(Integer hiddenFormTitle) {
        this.hiddenFormTitle = hiddenFormTitle;
    }

    public Integer getPageNameAllIn() {
        return pageNameAllIn;
    }

    public void setPageNameAllIn(Integer pageNameAllIn) {
        this.pageNameAllIn = pageNameAllIn;
    }

    public Object getShowPageName() {
        return showPageName;
    }

    public void setShowPageName(Object showPageName) {
        this.showPageName = showPageName;
    }

    public Integer getAssociatedAuthorization() {
        return associatedAuthorization;
    }

    public void setAssociatedAuthorization(Integer associatedAuthorization) {
        this.associatedAuthorization = associatedAuthorization;
    }

    public String getAuthorizationFields() {
        return authorizationFields;
    }

    public void setAuthorizationFields(String authorizationFields) {
        this.authorizationFields = authorizationFields;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public void setFormCreateWay(FormCreateWay way){
        this.formCreateWay = way;
    }

    public Long getVformAppId() {
        return vformAppId;
    }

    public void setVformAppId(Long vformAppId) {
        this.vformAppId = vformAppId;
    }

    public Integer getVformIsPhysical() {
        return vformIsPhysical;
    }

    public void setVformIsPhysical(Integer vformIsPhysical) {
        this.vformIsPhysical = vformIsPhysical;
    }

    public String getMatterScope() {
        return matterScope;
    }

    public void setMatterScope(String matterScope) {
        this.matterScope = matterScope;
    }

    public void setAutoSaveNewLayout(Integer autoSaveNewLayout) {
        this.autoSaveNewLayout = autoSaveNewLayout;
    }

    public void setAutoSaveEditLayout(Integer autoSaveEditLayout) {
        this.autoSaveEditLayout = autoSaveEditLayout;
    }

    /**
     * Jackson keys this property as defaultNlsit, spelled as in the getter, so clients must use
     * that spelling.
     */
    public boolean getDefaultNlsit() {
        return defaultNlsit;
    }

    public void setDefaultNlsit(boolean defaultNlsit) {
        this.defaultNlsit = defaultNlsit;
    }

    public List<EbFormField> getDefaultFields() {
        return defaultFields;
    }

    public void setDefaultFields(List<EbFormField> defaultFields) {
        this.defaultFields = defaultFields;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    /**
     * Returns the map itself, not a copy, so entries a caller adds land in this object.
     */
    public Map<String, String> getCostTime() {
        return costTime;
    }

    public void setCostTime(Map<String, String> costTime) {
        this.costTime = costTime;
    }

    /**
     * The one boolean here read through an is-prefixed getter; Jackson still names it
     * formDataCreate.
     */
    public boolean isFormDataCreate() {
        return formDataCreate;
    }

    public void setFormDataCreate(boolean formDataCreate) {
        this.formDataCreate = formDataCreate;
    }

    public Integer getShareType() {
        return shareType;
    }

    public void setShareType(Integer shareType) {
        this.shareType = shareType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * The getters for autoSaveNewLayout and autoSaveEditLayout sit here, apart from their setters.
     * Both return null until set.
     */
    public Integer getAutoSaveNewLayout() {
        return autoSaveNewLayout;
    }

    public Integer getAutoSaveEditLayout() {
        return autoSaveEditLayout;
    }

    /**
     * Paired with setFormCreateWay higher up. It returns whatever that setter stored, or null if
     * it was never called.
     */
    public FormCreateWay getFormCreateWay() {
        return formCreateWay;
    }
}

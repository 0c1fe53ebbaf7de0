/*
 * Holds the settings of one form object as a mutable bean: names and labels, backing table, layout
 * and auto-save switches, matter, follow, share, like, export and search options, and the ids it
 * links to. Almost every member is a plain field with a getter and setter. A few accessors add
 * behaviour: name and order aliases, a search default, a null-to-zero flag setter and a map
 * fallback. It also implements DataSource by mapping the vform fields onto the Ds getters and the
 * eb app id, so code working through that interface reads the same values. Several Long and
 * Integer fields are written to JSON as strings by Jackson.
 */
package com.zalmevel.ebuilder.form.client.entity.obj;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.type.JdbcType;

public class Obj extends BaseEntity implements Serializable, DataSource {
    /**
     * ToStringSerializer makes Jackson write this id as a JSON string, so values above 2^53 keep
     * every digit when a JavaScript client reads them.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    /**
     * Backing field for two accessor pairs, getName/setName and getObjName/setObjName.
     */
    private String objName;
    private String showName;
    private String description;
    private String dnTemplate;
    private String dnEnable;
    private Integer isHiddenHeader;

    /**
     * Nullable Byte; unboxing a null status to a byte throws NullPointerException.
     */
    private Byte status;
    /**
     * Backing field for both getOrder/setOrder and getShowOrder/setShowOrder.
     */
    private Integer showOrder;
    private String tableType;
    private String tableName;
    private String permissionId;
    private String formId;
    private String defaultListId;

    /**
     * Written to JSON as a string, like appId.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupId;
    /**
     * These Integer switches have no default and stay null until set, so callers must check for
     * null before unboxing or comparing with ==.
     */
    private Integer hasOldPage;
    private Integer openMatter;
    private String matterName;
    private Integer matterRightPass;
    /**
     * matterSingle is an Integer yet still goes through ToStringSerializer, so JSON carries it as
     * a string such as "1", and readers must not expect a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer matterSingle;
    private String matterIcon;
    private Integer autoSave;
    private Integer autoSaveNewLayout;
    private Integer autoSaveEditLayout;
    private Integer dnEdit;
    private Integer quickEdit;
    /**
     * A String despite the is prefix, so it holds whatever text is set rather than a true or false
     * value.
     */
    private String isNewLayout;
    /**
     * Written to JSON as a string so large ids keep full precision.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long workflowId;
    private Integer classification;
    //	数据对象类型
    private String vformSourceType;
    /**
     * vformSourceType, vformGroupId and vformSourceId are what the DataSource getters
     * getDsSourceType, getDsGroupId and getDsTableId return, unchanged.
     */
    private String vformGroupId;
    //	对应数据对象id
    private String vformSourceId;
    /**
     * Primitive boolean that starts false and can never be null; its accessors are
     * getIsAdvance/setIsAdvance, so bean-based mappers such as Jackson see a property named
     * isAdvance.
     */
    private boolean isAdvance;
    /**
     * 关联流程权限
     */
    private Integer publicRightTable;

    /**
     * 是否打开评论功能
     */
    private Integer enableComment;

    /**
     * 是否打开操作日志功能
     */
    private Integer enableLog;

    /**
     * 权限
     */
    private String vformDataPermission;
    /**
     * 数据对象id对应的数据对象名称
     */
    private String vformSourceName;
    /**
     * A separate boolean from fullSearch below; neither accessor pair reads or changes the other
     * field.
     */
    private boolean enableFullSearch;
    private String fullSearch;
    /**
     * readCardMatter and createCardMatter are Integers serialized as JSON strings, like
     * matterSingle.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer readCardMatter;
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer createCardMatter;
    /**
     * Boolean physical flag read only through getIsPhysical; getDsIsPhysical reports
     * vformIsPhysical instead, and the two fields are set independently.
     */
    private boolean isPhysical;
    /**
     * Starts at 0, so a new Obj reports 0 rather than null until setGroupKey runs;
     * setGroupKey(null) still clears it.
     */
    private Integer groupKey = 0;
    /**
     * 是否打开关注
     */
    private Integer enableFollow;
    /**
     * 开启删除确认
     */
    private Integer enableFileDelete;
    /**
     * 是否自定义导出文件命名
     */
    private boolean expFilenameEnable;
    /**
     * 导出文件命名
     */
    private String expFilename;

    /**
     * 自定义导出样式
     */
    private String customExpStyle;
    /**
     * 表单标签
     */
    private String tag;
    private String permissionExtendGroup;
    // 隐藏标题
    private Integer hiddenFormTitle;

    /**
     * 加密相关
     */
    private String dataKey;

    //    流程集成-设置默认值的时候，是否支持数据对象赋值的标志
    private Integer flowAllowSet;
    //    开放权限的时候，是否支持数据对象赋值的标志
    private Integer authAllowSet;
    //    消息提醒的时候，是否支持数据对象的标志
    private Integer messageAllowSet;

    // 关注设置
    private Integer followOrder;
    private Integer followHidden;
    private String followSetinfo;
    // 分享设置
    private Integer shareOrder;
    private Integer shareHidden;
    private String shareSetinfo;
    private String vformFollowinfo;

//    标记是否是三方导入业务
    private Integer thirdPartyFlag;
    /**
     * One of the FormCreateWay constants; it has no initializer, so it is null until
     * setFormCreateWay is called.
     */
    private FormCreateWay formCreateWay;

    private Integer enableMultiPhysicalTable;



    /**
     * 是否在页面的前面拼接文件夹名称
     */
    private Integer pageNameAllIn;


    /**
     * 是否开启点赞功能
     */
    private  int enableLike;
    /**
     * 是否开启点赞限额
     */
    private  int enableLikeLimit;
    /**
     * 限额说明
     */
    private String limitAnno;
    /**
     * 全局点赞数
     */
    private  int likeLimit;
    /**
     * 显示的页面名称
     */
    private String showPageName;
    /**
     * firstLike and the like fields above it (enableLike, enableLikeLimit, likeLimit) are
     * primitive ints, so they start at 0 and cannot hold null, unlike the Integer switches
     * elsewhere.
     */
    private  int firstLike;
    private Integer associatedAuthorization;
    private String authorizationFields;
    private Integer customFieldStateChange;
    /**
     * 名称国际化id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objNameLabelId;
    /**
     * 显示名称国际化id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long showNameLabelId;
    /**
     * limitAnnoLabelId and showPageNameLabelId are also serialized as strings, like the other
     * label ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long limitAnnoLabelId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long showPageNameLabelId;
    /**
     * 点赞用户是否显示姓名
     */
    private int showLikeUser;

    /**
     * Free-form extra values; see getOtherParams for what is returned when this map is missing or
     * empty.
     */
    private Map<String, Object> otherParams;

    /**
     * Deprecated Long list; esbApplicationIds below is a separate String list, and neither
     * accessor pair copies or converts values into the other.
     */
    @Deprecated
    private List<Long> esbApplicationId;
    private List<String> esbApplicationIds;

    private List<String> pageIds;

    private String browserAdviceBeanName;

    private Integer enableBrowserExtSearch;

    /**
     * Serialized as a string; getEbAppId builds the DataSource app id from this field, not from
     * appId.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long vformAppId;

    /**
     * Integer physical flag returned by getDsIsPhysical; it may be null, unlike the boolean
     * isPhysical.
     */
    private Integer vformIsPhysical;

    private String matterScope;
    /**
     * Unlike the other label ids, this Long has no ToStringSerializer, so Jackson writes it as a
     * JSON number; its accessors spell the name with a lower-case id, as
     * getDescriptionLabelid/setDescriptionLabelid.
     */
    private Long descriptionLabelid;
    /**
     * Serialized as a string; kept apart from the pageIds list, so setting one leaves the other
     * unchanged.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    private String compId;
    /**
     * The setter accepts any String; the value is not checked against the ObjType constants.
     */
    private String objType;
    //分享设置
    private Integer shareType;
    //分享内容
    private String shareContent;

    /**
     * A plain Long with no ToStringSerializer, so it is written to JSON as a number.
     */
    private Long mainTableId;

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    public int getShowLikeUser() {
        return showLikeUser;
    }

    public void setShowLikeUser(int showLikeUser) {
        this.showLikeUser = showLikeUser;
    }

    public int getEnableLike() {
        return enableLike;
    }

    public void setEnableLike(int enableLike) {
        this.enableLike = enableLike;
    }

    public int getEnableLikeLimit() {
        return enableLikeLimit;
    }

    public void setEnableLikeLimit(int enableLikeLimit) {
        this.enableLikeLimit = enableLikeLimit;
    }

    public String getLimitAnno() {
        return limitAnno;
    }

    public void setLimitAnno(String limitAnno) {
        this.limitAnno = limitAnno;
    }
    public int getLikeLimit() {
        return likeLimit;
    }

    public void setLikeLimit(int likeLimit) {
        this.likeLimit = likeLimit;
    }

    public int getFirstLike() {
        return firstLike;
    }

    public void setFirstLike(int firstLike) {
        this.firstLike = firstLike;
    }

    /**
     * MyBatis-Plus maps this boolean to an INTEGER column through IntegerBooleanTypeHandler, so
     * the database holds an integer while Java code sees true or false.
     */
    @TableField(jdbcType = JdbcType.INTEGER, typeHandler = IntegerBooleanTypeHandler.class)
    private boolean formDataCreate;
    public Integer getEnableFollow() {
        return enableFollow;
    }

    public void setEnableFollow(Integer enableFollow) {
        this.enableFollow = enableFollow;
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

    public Integer getEnableComment() {
        return enableComment;
    }

    public void setEnableComment(Integer enableComment) {
        this.enableComment = enableComment;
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


    /**
     * Alias for objName. With Jackson's default getter detection, output carries the value under
     * both name and objName. On input, the key processed last decides the stored value.
     */
    public String getName() {
        return this.objName;
    }

    public void setName(String name) {
        this.objName = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    /**
     * Alias for showOrder, the same field that getShowOrder reads, so order and showOrder always
     * match.
     */
    public Integer getOrder() {
        return showOrder;
    }

    public void setOrder(Integer order) {
        this.showOrder = order;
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

    public boolean getIsAdvance() {
        return isAdvance;
    }

    public void setIsAdvance(boolean isAdvance) {
        this.isAdvance = isAdvance;
    }

    public String getVformDataPermission() {
        return vformDataPermission;
    }

    public void setVformDataPermission(String vformDataPermission) {
        this.vformDataPermission = vformDataPermission;
    }

    public String getVformSourceName() {
        return vformSourceName;
    }

    public void setVformSourceName(String vformSourceName) {
        this.vformSourceName = vformSourceName;
    }

    /**
     * Returns only the boolean flag; it does not consult fullSearch or its "1" default.
     */
    public boolean getEnableFullSearch() {
        return enableFullSearch;
    }

    public void setEnableFullSearch(boolean enableFullSearch) {
        this.enableFullSearch = enableFullSearch;
    }

    /**
     * Returns "1" when the stored value is one that Util.isEmpty reports empty, or is exactly "0";
     * for example "0" reads as "1" while "2" is returned unchanged. The setter stores the raw
     * value, so the field and the getter can differ.
     */
    public String getFullSearch() {
        return Util.isEmpty(fullSearch) || "0".equals(fullSearch) ? "1" : fullSearch;
    }

    public void setFullSearch(String fullSearch) {
        this.fullSearch = fullSearch;
    }

    /**
     * Boolean getter with a get prefix, so bean tools name the property isPhysical, matching the
     * field.
     */
    public boolean getIsPhysical() {
        return isPhysical;
    }

    public void setIsPhysical(boolean isPhysical) {
        this.isPhysical = isPhysical;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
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

    /**
     * The only boolean getter here with the is prefix; bean tools therefore name this property
     * expFilenameEnable.
     */
    public boolean isExpFilenameEnable() {
        return expFilenameEnable;
    }

    public void setExpFilenameEnable(boolean expFilenameEnable) {
        this.expFilenameEnable = expFilenameEnable;
    }

    public String getExpFilename() {
        return expFilename;
    }

    public void setExpFilename(String expFilename) {
        this.expFilename = expFilename;
    }

    public Integer getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(Integer groupKey) {
        this.groupKey = groupKey;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPermissionExtendGroup() {
        return permissionExtendGroup;
    }

    public void setPermissionExtendGroup(String permissionExtendGroup) {
        this.permissionExtendGroup = permissionExtendGroup;
    }


    /**
     * DataSource view: the source type comes from vformSourceType, not from tableType.
     */
    @Override
    public String getDsSourceType() {
        return vformSourceType;
    }

    @Override
    public String getDsGroupId() {
        return vformGroupId;
    }

    /**
     * The DataSource table id is vformSourceId, not tableName or mainTableId.
     */
    @Override
    public String getDsTableId() {
        return vformSourceId;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public Integer getFlowAllowSet() {
        return flowAllowSet;
    }

    public void setFlowAllowSet(Integer flowAllowSet) {
        this.flowAllowSet = flowAllowSet;
    }

    public Integer getAuthAllowSet() {
        return authAllowSet;
    }

    public void setAuthAllowSet(Integer authAllowSet) {
        this.authAllowSet = authAllowSet;
    }

    public Integer getMessageAllowSet() {
        return messageAllowSet;
    }

    public void setMessageAllowSet(Integer messageAllowSet) {
        this.messageAllowSet = messageAllowSet;
    }

    public Integer getFollowOrder() {
        return followOrder;
    }

    public void setFollowOrder(Integer followOrder) {
        this.followOrder = followOrder;
    }

    public Integer getFollowHidden() {
        return followHidden;
    }

    public void setFollowHidden(Integer followHidden) {
        this.followHidden = followHidden;
    }

    public String getFollowSetinfo() {
        return followSetinfo;
    }

    public void setFollowSetinfo(String followSetinfo) {
        this.followSetinfo = followSetinfo;
    }

    public Integer getShareOrder() {
        return shareOrder;
    }

    public void setShareOrder(Integer shareOrder) {
        this.shareOrder = shareOrder;
    }

    public Integer getShareHidden() {
        return shareHidden;
    }

    public void setShareHidden(Integer shareHidden) {
        this.shareHidden = shareHidden;
    }

    public String getShareSetinfo() {
        return shareSetinfo;
    }

    public void setShareSetinfo(String shareSetinfo) {
        this.shareSetinfo = shareSetinfo;
    }

    public String getVformFollowinfo() {
        return vformFollowinfo;
    }

    public void setVformFollowinfo(String vformFollowinfo) {
        this.vformFollowinfo = vformFollowinfo;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        // Any value that Util.isEmpty reports empty is replaced by 0, while a non-empty value such
        // as 2 is stored as given. The field has no initializer, so it stays null until this
        // setter runs.
        if (Util.isEmpty(thirdPartyFlag)) {
            this.thirdPartyFlag = 0;
        } else {
            this.thirdPartyFlag = thirdPartyFlag;
        }
    }

    public FormCreateWay getFormCreateWay() {
        return formCreateWay;
    }

    public void setFormCreateWay(FormCreateWay formCreateWay) {
        this.formCreateWay = formCreateWay;
    }

    public Integer getEnableMultiPhysicalTable() {
        return enableMultiPhysicalTable;
    }

    public void setEnableMultiPhysicalTable(Integer enableMultiPhysicalTable) {
        this.enableMultiPhysicalTable = enableMultiPhysicalTable;
    }

    public String getCustomExpStyle() {
        return customExpStyle;
    }

    public void setCustomExpStyle(String customExpStyle) {
        this.customExpStyle = customExpStyle;
    }

    public Integer getPageNameAllIn() {
        return pageNameAllIn;
    }

    public void setPageNameAllIn(Integer pageNameAllIn) {
        this.pageNameAllIn = pageNameAllIn;
    }

    public String getShowPageName() {
        return showPageName;
    }

    public void setShowPageName(String showPageName) {
        this.showPageName = showPageName;
    }

    public Integer getCustomFieldStateChange() {
        return customFieldStateChange;
    }

    public void setCustomFieldStateChange(Integer customFieldStateChange) {
        this.customFieldStateChange = customFieldStateChange;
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

    public Integer getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(Integer enableLog) {
        this.enableLog = enableLog;
    }

    public Long getObjNameLabelId() {
        return objNameLabelId;
    }

    public void setObjNameLabelId(Long objNameLabelId) {
        this.objNameLabelId = objNameLabelId;
    }

    public Long getShowNameLabelId() {
        return showNameLabelId;
    }

    public void setShowNameLabelId(Long showNameLabelId) {
        this.showNameLabelId = showNameLabelId;
    }

    public Long getLimitAnnoLabelId() {
        return limitAnnoLabelId;
    }

    public void setLimitAnnoLabelId(Long limitAnnoLabelId) {
        this.limitAnnoLabelId = limitAnnoLabelId;
    }

    public Long getShowPageNameLabelId() {
        return showPageNameLabelId;
    }

    public void setShowPageNameLabelId(Long showPageNameLabelId) {
        this.showPageNameLabelId = showPageNameLabelId;
    }

    public Map<String, Object> getOtherParams() {
        // Returns Util.emptyOr's choice between the stored map and a new HashMap with capacity 1.
        // The field is never assigned here, so when the new map is chosen, entries a caller puts
        // into it are not kept; use setOtherParams to store a map.
        return Util.emptyOr(otherParams, new HashMap<>(1));
    }

    public void setOtherParams(Map<String, Object> otherParams) {
        this.otherParams = otherParams;
    }

    /**
     * Returns the deprecated Long list only; it does not fall back to esbApplicationIds.
     */
    public List<Long> getEsbApplicationId() {
        return esbApplicationId;
    }

    public void setEsbApplicationId(List<Long> esbApplicationId) {
        this.esbApplicationId = esbApplicationId;
    }

    public List<String> getEsbApplicationIds() {
        return esbApplicationIds;
    }

    public void setEsbApplicationIds(List<String> esbApplicationIds) {
        this.esbApplicationIds = esbApplicationIds;
    }

    public List<String> getPageIds() {
        return pageIds;
    }

    public void setPageIds(List<String> pageIds) {
        this.pageIds = pageIds;
    }

    public Integer getEnableBrowserExtSearch() {
        return enableBrowserExtSearch;
    }

    public void setEnableBrowserExtSearch(Integer enableBrowserExtSearch) {
        this.enableBrowserExtSearch = enableBrowserExtSearch;
    }

    public String getBrowserAdviceBeanName() {
        return browserAdviceBeanName;
    }

    public void setBrowserAdviceBeanName(String browserAdviceBeanName) {
        this.browserAdviceBeanName = browserAdviceBeanName;
    }

    public Long getVformAppId() {
        return vformAppId;
    }

    public void setVformAppId(Long vformAppId) {
        this.vformAppId = vformAppId;
    }

    @Override
    public String getEbAppId() {
        // Reports vformAppId rather than appId, passed through Util.null2String so DataSource
        // callers get a String instead of the Long.
        return Util.null2String(getVformAppId());
    }

    public Integer getVformIsPhysical() {
        return vformIsPhysical;
    }

    public void setVformIsPhysical(Integer vformIsPhysical) {
        this.vformIsPhysical = vformIsPhysical;
    }

    @Override
    public Integer getDsIsPhysical() {
        // Returns the Integer vformIsPhysical, not the boolean isPhysical behind getIsPhysical.
        return vformIsPhysical;
    }

    public String getMatterScope() {
        return matterScope;
    }

    public void setMatterScope(String matterScope) {
        this.matterScope = matterScope;
    }

    public Long getDescriptionLabelid() {
        return descriptionLabelid;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public void setDescriptionLabelid(Long descriptionLabelid) {
        this.descriptionLabelid = descriptionLabelid;
    }

    public void setAutoSaveNewLayout(Integer autoSaveNewLayout) {
        this.autoSaveNewLayout = autoSaveNewLayout;
    }

    public void setAutoSaveEditLayout(Integer autoSaveEditLayout) {
        this.autoSaveEditLayout = autoSaveEditLayout;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    /**
     * Boolean getter with a get prefix, so bean tools name the property formDataCreate, matching
     * the field.
     */
    public boolean getFormDataCreate() {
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
     * allowAddShare and readonlyAllowAddShare are independent Integer switches with no default, so
     * both are null until set.
     */
    private Integer allowAddShare;

    private Integer readonlyAllowAddShare;

    public Integer getAllowAddShare() {
        return allowAddShare;
    }

    public void setAllowAddShare(Integer allowAddShare) {
        this.allowAddShare = allowAddShare;
    }

    public Integer getReadonlyAllowAddShare() {
        return readonlyAllowAddShare;
    }

    public void setReadonlyAllowAddShare(Integer readonlyAllowAddShare) {
        this.readonlyAllowAddShare = readonlyAllowAddShare;
    }

    public Integer getAutoSaveNewLayout() {
        return autoSaveNewLayout;
    }

    public Integer getAutoSaveEditLayout() {
        return autoSaveEditLayout;
    }
}

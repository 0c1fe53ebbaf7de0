/*
 * Holds one permission record as a mutable bean: the role it belongs to, the data scope it covers
 * (belong and belongId plus the department, leader and job-level switches), row conditions kept as
 * text and as generated SQL, layout and export settings, and the record it was copied from.
 * Jackson leaves null fields out of JSON because of the class-level NON_NULL rule, but primitive
 * int and boolean fields are always written, and many Long and Integer fields are written as JSON
 * strings. MyBatis-Plus maps the two boolean flags through an integer type handler. Lists of these
 * records sort by compareTo, which reads sort_codeType, then sort_orgType, then creatorRelated, so
 * those fields must be filled before sorting. Only setOpened and setThirdPartyFlag change what
 * they are given; every other setter stores its argument as passed.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.baomidou.mybatisplus.annotation.TableField;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.component.util.IntegerBooleanTypeHandler;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 权限实体类
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Permission extends SimplePermission implements Serializable, Comparable<Permission> {

    /**
     * Returns a primitive int, so an unset value reads as 0 and is always present in JSON output,
     * since the NON_NULL rule never drops a primitive.
     */
    public int getExportDetails() {
        return exportDetails;
    }

    public void setExportDetails(int exportDetails) {
        this.exportDetails = exportDetails;
    }

    /**
     * ToStringSerializer writes the Long as a JSON string, so 1234567890123456789 is output as
     * "1234567890123456789" and a reader that parses numbers as doubles does not round its last
     * digits; every other field with this annotation is written the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    /**
     * 角色ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long roleId;
    /**
     * 权限对应数据级别
     */
    private String belong;

    /**
     * Filled through setTenantKey, which overrides the superclass setter so the value lands in
     * this field.
     */
    private String tenantKey;

    /**
     * 权限对应数据ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long belongId;

    /**
     * 子部门  0：不包含 1：包含
     */
    private Integer subDepEnable;
    /**
     * 直属领导 0：不包含 1：包含
     */
    private Integer directLeaderEnable;
    /**
     * 其他领导 0：不包含 1：包含
     */
    private Integer otherLeaderEnable;
    /**
     * 全部领导 0：不包含 1：包含
     */
    private Integer allLeaderEnable;

    /**
     * 下级权限与当前权限关系
     * 0 继承权限 1 独立权限
     */
    private String childRight;

    /**
     * 角色名称
     */
    private String orgName;
    /**
     * 角色分类名称
     */
    private String orgTypeName;

    public String getOrgTypeName() {
        return orgTypeName;
    }

    public void setOrgTypeName(String orgTypeName) {
        this.orgTypeName = orgTypeName;
    }

    /**
     * 应用名称
     */
    private String appName;
    /**
     * 模块名称
     */
    private String objName;
    /**
     * 应用ID
     */
    private Long appId;

    /**
     * 是否来源于系统配置的默认管理员角色
     */
    private Integer isDefault;
    /**
     * Primitive int that ToStringSerializer writes as a JSON string, e.g. 1 is output as "1"; it
     * defaults to 0 and, unlike the Integer flags, is never left out of JSON for being null.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private int containExtra;

    /**
     * 导出权限明细
     */
    private int exportDetails;

    /**是否导出附件*/
    @TableField(typeHandler = IntegerBooleanTypeHandler.class)
    private boolean exportAttachment = false;

    /**
     * 如果是布局权限，则用于保存布局ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refId;
    /**
     * 布局ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long layoutId;
    /**
     * Kept separate from layoutId and, like it, written as a JSON string.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long mobileLayoutId;
    /**
     * Nullable Integer that plays no part in compareTo, which orders only by the two sort fields
     * and creatorRelated.
     */
    private Integer layoutOrder;
    /**
     * 如果是视图权限，则用于保存视图ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * 如果是查询权限，则查询条件内容
     */
    private String conditionText;
    /**
     * 如果是查询权限，则生成的sql语句
     */
    private String conditionSql;
    /**
     * This class keeps no rule linking maxShowlevel and minShowlevel; either may be null, and
     * nothing here checks that the minimum is not above the maximum.
     */
    private Integer maxShowlevel;
    private Integer minShowlevel;
    /**
     * 是否包含上级部门
     */
    private Integer containsSup;
    /**
     * 是否包含下级部门
     */
    private Integer containsLow;
    /**
     * 当前角色/岗位级别
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer roleLevel;
    /**
     * 岗位级别
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer jobLevel;
    /**
     * 岗位级别文本值
     */
    private String jobLevelText;
    /**
     * 岗位级别集合
     * [{"id":128,"text":"3"},{"id":129,"text":"4"}]
     */
    private String jobLevelData;
    /**
     * 创建人权限
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer creatorRelated;

    /**
     * Text kept beside creatorRelated; only the Integer creatorRelated takes part in compareTo.
     */
    private String creatorRelatedName;

    /**
     * 权限类型
     */
    private String rightType;

    /**
     * 权限类型名称
     */
    private String rightTypeName;

    /**
     * 虚拟人员类型
     */
    private String orgVirtualType;
    /**
     * Plain string like orgVirtualType; left out of JSON when null because of the class-level
     * NON_NULL rule, as are importType and importName below.
     */
    private String orgVirtualName;
    private String importType;
    private String importName;

    /**
     * 是否显示重建权限
     * 0不显示 1显示
     */
    private int isShowRebuild;

    /**
     * 基础权限排序
     */
    private Integer sort_codeType;
    /**
     * 人员类型排序
     */
    private Integer sort_orgType;

    /**
     * 文档目录权限文件权限
     */
    private String fileRight;
    /**
     * 数据界面创建人权限转换后的数据
     */
    private String conditionData;
    /**
     * 矩阵级联权限值关系保存
     */
    private String matrixValueRelation;

    /**
     * 矩阵级联数据
     */
    private String matrixConditionData;

    /**
     * ebuilder字段权限权限类型
     */
    private String ebuilderRightType;

    /**
     * 数据行级范围限制开启
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer openRangeLimit;

    /**
     * 数据行级范围限制类型
     */
    private OrgType rangeLimitType;

    /**
     * 数据行级范围限制关联字段id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rangeLimitFieldId;

    /**
     * 数据行级范围限制填写人类型
     */
    private OrgType rangeLimitUserType;

    /**
     * 流程权限是否开启，为空时视为开启
     */
    private Integer opened;

    /**
     * Unlike thirdPartyFlag below, its setter stores null as given, so this flag can stay null.
     */
    private Integer multiTenantPermissionFlag;

    /**
     * Null until setThirdPartyFlag is first called; after that it holds 0 or the value passed,
     * never null.
     */
    private Integer thirdPartyFlag;
    /**
     * Nested object that Jackson serializes as it stands and leaves out of JSON when null.
     */
    private ListExportFieldRange exportFieldRange;
    private String governDataRelation;

    /**
     * 编辑布局Id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long editLayoutId;

    /**
     * 移动端编辑布局Id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long mobileEditLayoutId;

    /**
     * 权限来源ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourcePermissionId;

    /**
     * 权限来源模块ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourceObjId;

    /**
     * 权限来源应用ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourceAppId;


    /**
     * Returns a String, while sourcePermissionId is a Long; this class does not convert one into
     * the other.
     */
    public String getTargetPermissionId() {
        return targetPermissionId;
    }

    public void setTargetPermissionId(String targetPermissionId) {
        this.targetPermissionId = targetPermissionId;
    }

    private String targetPermissionId;

    /**
     * 权限来源模块名称
     */
    private String sourceObjName;

    /**
     * 矩阵字段明细
     */
    private String matrixFieldMapping;

    /**
     * 关联按钮
     */
    private String associatedButton;

    private String sourceType;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long authorizationTempId;

    /**
     * 自定义sql权限
     */
    private String customSql;

    /**
     * 是否可以编辑
     */
    private Integer canEdit;

    /**
     * Returns the primitive flag, which is false unless the field is filled elsewhere; this class
     * declares no matching setter, and MyBatis-Plus reads and writes the column through the
     * integer type handler named on the field.
     */
    public boolean getImpUpdateCheckPermission() {
        return impUpdateCheckPermission;
    }

    /**
     * 是否导入排除行权限
     */
    @TableField(typeHandler = IntegerBooleanTypeHandler.class)
    private boolean impUpdateCheckPermission = false;


    /**
     * 排除行基础权限类型
     *
     */
    @Deprecated
    private OrgType excludeOrgType;

    /**
     * 排除行类型为部门时，部门Id
     *
     */
    @Deprecated
    @JsonSerialize(using = ToStringSerializer.class)
    private Long excludeOrgId;

    /**
     * 排除行部门名称
     *
     */
    @Deprecated
    private String excludeOrgName;


    /**
     * 排除行部门类型
     *
     */
    @Deprecated
    private String excludeOrgTypeName;

    /**
     * 排除行条件语句
     *
     */
    private String excludeObj;

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    public String getFileRight() {
        return fileRight;
    }

    public void setFileRight(String fileRight) {
        this.fileRight = fileRight;
    }

    /**
     * First key read by compareTo, which calls compareTo on this Integer directly, so it must be
     * non-null on both records being compared or sorting throws NullPointerException.
     */
    public Integer getSort_codeType() {
        return sort_codeType;
    }

    public void setSort_codeType(Integer sort_codeType) {
        this.sort_codeType = sort_codeType;
    }

    /**
     * Second key in compareTo, also used directly, so it must be non-null on both sides whenever
     * their sort_codeType values are equal.
     */
    public Integer getSort_orgType() {
        return sort_orgType;
    }

    public void setSort_orgType(Integer sort_orgType) {
        this.sort_orgType = sort_orgType;
    }

    public String getCreatorRelatedName() {
        return creatorRelatedName;
    }

    public void setCreatorRelatedName(String creatorRelatedName) {
        this.creatorRelatedName = creatorRelatedName;
    }

    public int getIsShowRebuild() {
        return isShowRebuild;
    }

    public void setIsShowRebuild(int isShowRebuild) {
        this.isShowRebuild = isShowRebuild;
    }

    public String getImportName() {
        return importName;
    }

    public void setImportName(String importName) {
        this.importName = importName;
    }

    public String getOrgVirtualName() {
        return orgVirtualName;
    }

    public void setOrgVirtualName(String orgVirtualName) {
        this.orgVirtualName = orgVirtualName;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getOrgVirtualType() {
        return orgVirtualType;
    }

    public void setOrgVirtualType(String orgVirtualType) {
        this.orgVirtualType = orgVirtualType;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public String getRightTypeName() {
        return rightTypeName;
    }

    public void setRightTypeName(String rightTypeName) {
        this.rightTypeName = rightTypeName;
    }

    /**
     * Third key in compareTo; unlike the two sort fields it may be null, in which case two records
     * with equal sort keys compare as equal.
     */
    public Integer getCreatorRelated() {
        return creatorRelated;
    }

    public void setCreatorRelated(Integer creatorRelated) {
        this.creatorRelated = creatorRelated;
    }

    public Integer getLayoutOrder() {
        return layoutOrder;
    }

    public void setLayoutOrder(Integer layoutOrder) {
        this.layoutOrder = layoutOrder;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public Integer getMaxShowlevel() {
        return maxShowlevel;
    }

    public void setMaxShowlevel(Integer maxShowlevel) {
        this.maxShowlevel = maxShowlevel;
    }

    public Integer getMinShowlevel() {
        return minShowlevel;
    }

    public void setMinShowlevel(Integer minShowlevel) {
        this.minShowlevel = minShowlevel;
    }

    public Integer getContainsSup() {
        return containsSup;
    }

    public void setContainsSup(Integer containsSup) {
        this.containsSup = containsSup;
    }

    public Integer getContainsLow() {
        return containsLow;
    }

    public void setContainsLow(Integer containsLow) {
        this.containsLow = containsLow;
    }

    /**
     * Overrides the superclass getter so the ID is read from this class's own id field; the
     * belong, belongId and childRight accessors below override in the same way.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    @Override
    public String getBelong() {
        return belong;
    }

    @Override
    public void setBelong(String belong) {
        this.belong = belong;
    }

    @Override
    public Long getBelongId() {
        return belongId;
    }

    @Override
    public void setBelongId(Long belongId) {
        this.belongId = belongId;
    }

    /**
     * Returns the raw Integer, so callers must handle null and test for 1 rather than treat the
     * value as a boolean; the three leader switches below behave the same.
     */
    public Integer isSubDepEnable() {
        return subDepEnable;
    }

    public void setSubDepEnable(Integer subDepEnable) {
        this.subDepEnable = subDepEnable;
    }

    public Integer isDirectLeaderEnable() {
        return directLeaderEnable;
    }

    public void setDirectLeaderEnable(Integer directLeaderEnable) {
        this.directLeaderEnable = directLeaderEnable;
    }

    public Integer isOtherLeaderEnable() {
        return otherLeaderEnable;
    }

    public void setOtherLeaderEnable(Integer otherLeaderEnable) {
        this.otherLeaderEnable = otherLeaderEnable;
    }

    public Integer isAllLeaderEnable() {
        return allLeaderEnable;
    }

    public void setAllLeaderEnable(Integer allLeaderEnable) {
        this.allLeaderEnable = allLeaderEnable;
    }

    @Override
    public String getChildRight() {
        return childRight;
    }

    @Override
    public void setChildRight(String childRight) {
        this.childRight = childRight;
    }

    public String getJobLevelData() {
        return jobLevelData;
    }

    public void setJobLevelData(String jobLevelData) {
        this.jobLevelData = jobLevelData;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public Integer getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Integer jobLevel) {
        this.jobLevel = jobLevel;
    }

    public String getJobLevelText() {
        return jobLevelText;
    }

    public void setJobLevelText(String jobLevelText) {
        this.jobLevelText = jobLevelText;
    }

    public String getConditionSql() {
        return conditionSql;
    }

    public void setConditionSql(String conditionSql) {
        this.conditionSql = conditionSql;
    }

    /**
     * Returns the Integer flag, possibly null; its setter is named setDefault rather than
     * setIsDefault.
     */
    public Integer isDefault() {
        return isDefault;
    }

    public void setDefault(Integer aDefault) {
        isDefault = aDefault;
    }

    /**
     * Orders ascending by sort_codeType, then sort_orgType, then creatorRelated. Example:
     * (codeType 1, orgType 2) sorts before (1, 3) because 2 is less than 3, and (1, 2, creator 0)
     * sorts before (1, 2, creator 1). When either creatorRelated is null the result is 0, so a
     * TreeSet or TreeMap keyed on this order keeps only one of two such records.
     */
    @Override
    public int compareTo(Permission o) {
        // Equal codeTypes fall through to the orgType check; otherwise the codeType comparison
        // alone decides the order.
        if (this.sort_codeType.compareTo(o.sort_codeType) == 0) {
            if (this.sort_orgType.compareTo(o.sort_orgType) == 0) {
                // Reached only when both sort keys are equal, so the repeated sort_orgType
                // comparison on the next line always returns 0.
                if (this.creatorRelated == null || o.getCreatorRelated() == null) {
                    return this.sort_orgType.compareTo(o.sort_orgType);
                } else {
                    // Integer.valueOf unboxes and reboxes each value, so this is a plain numeric
                    // comparison, e.g. creator 0 against creator 1 gives a negative result.
                    return Integer.valueOf(this.creatorRelated).compareTo(Integer.valueOf(o.creatorRelated));
                }
            } else {
                return this.sort_orgType.compareTo(o.sort_orgType);
            }
        } else {
            return this.sort_codeType.compareTo(o.sort_codeType);
        }
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public Long getMobileLayoutId() {
        return mobileLayoutId;
    }

    public void setMobileLayoutId(Long mobileLayoutId) {
        this.mobileLayoutId = mobileLayoutId;
    }

    public int getContainExtra() {
        return containExtra;
    }

    public void setContainExtra(int containExtra) {
        this.containExtra = containExtra;
    }

    public String getEbuilderRightType() {
        return ebuilderRightType;
    }

    public void setEbuilderRightType(String ebuilderRightType) {
        this.ebuilderRightType = ebuilderRightType;
    }

    public String getMatrixConditionData() {
        return matrixConditionData;
    }

    public void setMatrixConditionData(String matrixConditionData) {
        this.matrixConditionData = matrixConditionData;
    }

    public Integer getOpenRangeLimit() {
        return openRangeLimit;
    }

    public void setOpenRangeLimit(Integer openRangeLimit) {
        this.openRangeLimit = openRangeLimit;
    }

    public OrgType getRangeLimitType() {
        return rangeLimitType;
    }

    public void setRangeLimitType(OrgType rangeLimitType) {
        this.rangeLimitType = rangeLimitType;
    }

    public Long getRangeLimitFieldId() {
        return rangeLimitFieldId;
    }

    public void setRangeLimitFieldId(Long rangeLimitFieldId) {
        this.rangeLimitFieldId = rangeLimitFieldId;
    }

    public OrgType getRangeLimitUserType() {
        return rangeLimitUserType;
    }

    public void setRangeLimitUserType(OrgType rangeLimitUserType) {
        this.rangeLimitUserType = rangeLimitUserType;
    }

    public String getMatrixValueRelation() {
        return matrixValueRelation;
    }

    public void setMatrixValueRelation(String matrixValueRelation) {
        this.matrixValueRelation = matrixValueRelation;
    }

    /**
     * Still null if setOpened was never called, because the field has no initializer; the
     * null-to-1 mapping happens only in the setter.
     */
    public Integer getOpened() {
        return opened;
    }

    /**
     * Maps null to 1 and stores any other value as given, e.g. setOpened(null) then getOpened()
     * returns 1, while setOpened(0) returns 0.
     */
    public void setOpened(Integer opened) {
        if(opened == null){
            this.opened = 1;
        }else {
            this.opened = opened;
        }
    }

    public Integer getMultiTenantPermissionFlag() {
        return multiTenantPermissionFlag;
    }

    public void setMultiTenantPermissionFlag(Integer multiTenantPermissionFlag) {
        this.multiTenantPermissionFlag = multiTenantPermissionFlag;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    /**
     * Maps null to 0, so after any call the flag is non-null, e.g. setThirdPartyFlag(null) leaves
     * 0 and setThirdPartyFlag(1) leaves 1.
     */
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        if(thirdPartyFlag == null){
            this.thirdPartyFlag = 0;
        }else {
            this.thirdPartyFlag = thirdPartyFlag;
        }
    }

    public ListExportFieldRange getExportFieldRange() {
        return exportFieldRange;
    }

    public void setExportFieldRange(ListExportFieldRange exportFieldRange) {
        this.exportFieldRange = exportFieldRange;
    }

    public String getGovernDataRelation() {
        return governDataRelation;
    }

    public void setGovernDataRelation(String governDataRelation) {
        this.governDataRelation = governDataRelation;
    }

    public Long getEditLayoutId() {
        return editLayoutId;
    }

    public void setEditLayoutId(Long editLayoutId) {
        this.editLayoutId = editLayoutId;
    }

    public Long getMobileEditLayoutId() {
        return mobileEditLayoutId;
    }

    public void setMobileEditLayoutId(Long mobileEditLayoutId) {
        this.mobileEditLayoutId = mobileEditLayoutId;
    }

    /**
     * Primitive boolean, false by default from the field initializer; stored through the integer
     * type handler named on the field.
     */
    public boolean getExportAttachment() {
        return exportAttachment;
    }

    public void setExportAttachment(boolean exportAttachment) {
        this.exportAttachment = exportAttachment;
    }

    public Long getSourcePermissionId() {
        return sourcePermissionId;
    }

    public void setSourcePermissionId(Long sourcePermissionId) {
        this.sourcePermissionId = sourcePermissionId;
    }

    public String getSourceObjName() {
        return sourceObjName;
    }

    public void setSourceObjName(String sourceObjName) {
        this.sourceObjName = sourceObjName;
    }

    public Long getSourceObjId() {
        return sourceObjId;
    }

    public void setSourceObjId(Long sourceObjId) {
        this.sourceObjId = sourceObjId;
    }

    public String getMatrixFieldMapping() {
        return matrixFieldMapping;
    }

    public void setMatrixFieldMapping(String matrixFieldMapping) {
        this.matrixFieldMapping = matrixFieldMapping;
    }

    public Long getSourceAppId() {
        return sourceAppId;
    }

    public void setSourceAppId(Long sourceAppId) {
        this.sourceAppId = sourceAppId;
    }

    public String getAssociatedButton() {
        return associatedButton;
    }

    public void setAssociatedButton(String associatedButton) {
        this.associatedButton = associatedButton;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public Long getAuthorizationTempId() {
        return authorizationTempId;
    }

    public void setAuthorizationTempId(Long authorizationTempId) {
        this.authorizationTempId = authorizationTempId;
    }

    public String getCustomSql() {
        return customSql;
    }

    public void setCustomSql(String customSql) {
        this.customSql = customSql;
    }

    public Integer getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Integer canEdit) {
        this.canEdit = canEdit;
    }

    // region 以下是Ebuilder字段使用
    private Obj ebuilderFieldObj;

    /**
     * Stored and returned by reference, since the setter and getter neither copy nor wrap it, so a
     * caller that changes the map changes this object's view as well.
     */
    private java.util.Map<String, String> ebuilderPhysicalTableFieldsDbNameMap;

    /**
     * Holds further Permission objects, so one record can nest others of its own type, and Jackson
     * serializes each nested entry with the same rules as the outer one.
     */
    private List<Permission> ebuilderFieldPermissions;

    private List<Long> ebuilderFieldConnectionTableIds;

    /**
     * Kept separate from conditionSql; this class derives neither value from the other.
     */
    private String ebuilderFieldConditonSql;
    public Obj getEbuilderFieldObj() {
        return ebuilderFieldObj;
    }

    public void setEbuilderFieldObj(Obj ebuilderFieldObj) {
        this.ebuilderFieldObj = ebuilderFieldObj;
    }

    public Map<String, String> getEbuilderPhysicalTableFieldsDbNameMap() {
        return ebuilderPhysicalTableFieldsDbNameMap;
    }

    public void setEbuilderPhysicalTableFieldsDbNameMap(Map<String, String> ebuilderPhysicalTableFieldsDbNameMap) {
        this.ebuilderPhysicalTableFieldsDbNameMap = ebuilderPhysicalTableFieldsDbNameMap;
    }

    public List<Permission> getEbuilderFieldPermissions() {
        return ebuilderFieldPermissions;
    }

    public void setEbuilderFieldPermissions(List<Permission> ebuilderFieldPermissions) {
        this.ebuilderFieldPermissions = ebuilderFieldPermissions;
    }

    /**
     * Returns the stored list itself, so additions made by the caller show up in this object.
     */
    public List<Long> getEbuilderFieldConnectionTableIds() {
        return ebuilderFieldConnectionTableIds;
    }

    public void setEbuilderFieldConnectionTableIds(List<Long> ebuilderFieldConnectionTableIds) {
        this.ebuilderFieldConnectionTableIds = ebuilderFieldConnectionTableIds;
    }

    public String getEbuilderFieldConditonSql() {
        return ebuilderFieldConditonSql;
    }

    public void setEbuilderFieldConditonSql(String ebuilderFieldConditonSql) {
        this.ebuilderFieldConditonSql = ebuilderFieldConditonSql;
    }

    // endregion


    public OrgType getExcludeOrgType() {
        return excludeOrgType;
    }

    public void setExcludeOrgType(OrgType excludeOrgType) {
        this.excludeOrgType = excludeOrgType;
    }

    public Long getExcludeOrgId() {
        return excludeOrgId;
    }

    public void setExcludeOrgId(Long excludeOrgId) {
        this.excludeOrgId = excludeOrgId;
    }


    public String getExcludeOrgName() {
        return excludeOrgName;
    }

    public void setExcludeOrgName(String excludeOrgName) {
        this.excludeOrgName = excludeOrgName;
    }

    public String getExcludeOrgTypeName() {
        return excludeOrgTypeName;
    }

    public void setExcludeOrgTypeName(String excludeOrgTypeName) {
        this.excludeOrgTypeName = excludeOrgTypeName;
    }

    public String getExcludeObj() {
        return excludeObj;
    }

    public void setExcludeObj(String excludeObj) {
        this.excludeObj = excludeObj;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    /**
     * Overrides the superclass setter so the tenant key is kept in this class's own field, which
     * getTenantKey reads.
     */
    @Override
    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }
}

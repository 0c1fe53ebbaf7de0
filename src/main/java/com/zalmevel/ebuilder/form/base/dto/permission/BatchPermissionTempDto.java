/*
 * Holds the request data for creating permission templates in a batch: a source permission or
 * object, the organization target and its levels, the data permission types per key, matrix
 * settings, range limits and export settings. Lombok @Data generates the accessors, equals,
 * hashCode and toString, and Jackson maps the class to and from JSON.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.ListExportFieldRange;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionTempType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量新建权限模板dto
 */
@Data
public class BatchPermissionTempDto {
    /**
     * The id is written to JSON as a string, so values above 2^53 stay exact when a JavaScript
     * client parses them.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourcePermissionId;
    private OrgType orgType;
    /**
     * 选中的目标对象类型
     */
    private String selectedType;
    private CodeType codeType;
    private String orgName;
    private String name;
    private String orgTypeName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long orgId;
    private String orgIdList;
    private String dataid;
    private Integer maxShowlevel;
    private Integer minShowlevel;
    private Integer roleLevel;
    private Integer jobLevel;
    private String jobLevelText;
    private String jobLevelTextSpan;
    private Integer related;
    private String orgVirtualType;
    /**
     * Although this is a primitive int, it is also written as a string, so 1 becomes "1", and it
     * defaults to 0 when absent.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private int containExtra;
    /**
     * Maps each key to the data permission types granted under it, and stays null unless set.
     */
    private Map<String, List<DataPermissionTypeEnum>> rightTypeObject;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourceObjId;
    private String sourceObjName;
    private PermissionTempType tempType;

    /**
     * Has no initializer, so it stays null when the JSON omits it, unlike rightKeys.
     */
    private List<BatchPermissionObject> targetList;

    /**
     * Starts as an empty list, so a request without rightKeys gives an empty list rather than
     * null.
     */
    private List<String> rightKeys = new ArrayList<>();

    private String matrixValueRelation;

    private String matrixConditionData;

    /**
     * 是否开启范围限制
     */
    private Integer openRangeLimit;
    /**
     * 范围限制对象类型
     */
    private OrgType rangeLimitType;
    /**
     * 范围限制指定构建器用户属性字段ID
     */
    private Long rangeLimitFieldId;
    /**
     * 范围限制匹配用户匹配方式
     */
    private OrgType rangeLimitUserType;

    private String importType;

    private String ebuilderRightType;
    /**
     * 导出字段范围
     */
    private ListExportFieldRange exportFieldRange;
    /**
     * 导出明细范围
     */
    private int exportDetails;
    /**
     * 是否导出关联模块附件
     */
    private boolean exportAttachment = false;
}

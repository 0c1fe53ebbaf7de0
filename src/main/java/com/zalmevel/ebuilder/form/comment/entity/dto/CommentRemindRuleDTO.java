/*
 * Carries one comment reminder rule between callers and storage, mapping it to and from
 * CommentRemindRulePO. convertToPO and buildFromPO copy the fields across. The show-level bounds
 * travel both as plain fields and inside the levelScope map under the keys "minShowlevel" and
 * "maxShowlevel". getRemindTargetType turns the selected type, field type and relation into a
 * numeric target code.
 */
package com.zalmevel.ebuilder.form.comment.entity.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.remind.EbuilderRemindTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentRemindRulePO;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

@Data
public class CommentRemindRuleDTO implements Serializable {

    /**
     * The ToStringSerializer writes the id into JSON as a string rather than a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /* 消息事件 */
    private Integer messageEvent;

    /* 提醒具体信息 */
    private String ruleDetail;

    /* 表单字段类型（人员类型/部门类型/分部类型） */
    private String fieldType;
    /* 选择的字段 */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long relation;
    /* 包含下级 */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long containExtra;

    /*最大显示级别 遗留值*/
    private Integer maxShowLevel;
    private Integer minShowLevel;
    /* 职务 */
    @JsonSerialize(using = ToStringSerializer.class)
    private Integer jobLevel;

    /* 职务 */
    private String jobLevelText;
    /* 虚拟组织类型(多个逗号隔开)  prelation dmcr	dmceo  dmcl  dmafr        */
    private String orgVirtualType;
    /* 虚拟组织类型(多个字符串隔开) prelation dmcr	dmceo  dmcl  dmafr        */
    private String orgVirtualTypeSpan;
    /* 角色级别 1 所有10 上级 11 平级 12 下级*/
    private Integer roleLevel;

    /*名称*/
    private String name;
    /*类型*/
    private EbuilderRemindTypeEnum selectedType;
    /*参数*/
    private String dataid;
    /* 0本人 1创建人 2被提醒人*/
    private String creatorType;
    /* 显示级别 维护用*/
    private Map<String, Object> levelScope;

    /**
     * The plain maxShowLevel is set first, so any levelScope bound overrides it. For example,
     * maxShowLevel 5 with levelScope {"maxShowlevel":"3"} yields 3. minShowLevel reaches the PO
     * only through levelScope.
     */
    public CommentRemindRulePO convertToPO() {
        CommentRemindRulePO commentRemindRulePO = new CommentRemindRulePO();
        commentRemindRulePO.setMaxShowLevel(this.maxShowLevel);
        if (Util.isNotEmpty(levelScope)) {
            if (Util.isNotEmpty(levelScope.get("minShowlevel"))) {
                commentRemindRulePO.setMinShowLevel(Util.getIntValue(levelScope.get("minShowlevel")));
            }
            if (Util.isNotEmpty(levelScope.get("maxShowlevel"))) {
                commentRemindRulePO.setMaxShowLevel(Util.getIntValue(levelScope.get("maxShowlevel")));
            }
        }
        commentRemindRulePO.setId(this.id);
        commentRemindRulePO.setMessageEvent(this.messageEvent);
        // selectedType must be non-null here. The enum constant name stored as text is what
        // buildFromPO reads back with valueOf.
        commentRemindRulePO.setSelectType(this.selectedType.name());
        // The PO's ruleDetail column is filled from dataid, not from the DTO's ruleDetail field.
        commentRemindRulePO.setRuleDetail(this.dataid);

        commentRemindRulePO.setFieldType(this.fieldType);
        commentRemindRulePO.setRelation(this.relation);
        commentRemindRulePO.setContainExtra(this.containExtra);
        commentRemindRulePO.setJobLevel(this.jobLevel);
        commentRemindRulePO.setJobLevelText(this.jobLevelText);
        commentRemindRulePO.setOrgVirtualType(this.orgVirtualType);
        commentRemindRulePO.setRoleLevel(this.roleLevel);
        commentRemindRulePO.setCreatorType(this.creatorType);
        return commentRemindRulePO;
    }

    /**
     * levelScope is rebuilt only when Util.isNotEmpty accepts either stored bound. Both values are
     * concatenated into strings, so max 5 with min null gives
     * {"minShowlevel":"null","maxShowlevel":"5"}.
     */
    public static CommentRemindRuleDTO buildFromPO(CommentRemindRulePO po) {
        CommentRemindRuleDTO dto = new CommentRemindRuleDTO();
        Integer maxShowLevelCur = po.getMaxShowLevel();
        Integer minShowLevelCur = po.getMinShowLevel();
        if (Util.isNotEmpty(maxShowLevelCur) || Util.isNotEmpty(minShowLevelCur)) {
            Map<String, Object> levelScope = MapUtil.constructMap("minShowlevel", minShowLevelCur + "",
                    "maxShowlevel", maxShowLevelCur + "");
            dto.setLevelScope(levelScope);
        }
        dto.setId(po.getId());
        dto.setMessageEvent(po.getMessageEvent());
        // Enum.valueOf throws if the stored select type is null or does not match a constant name
        // exactly.
        dto.setSelectedType(EbuilderRemindTypeEnum.valueOf(po.getSelectType()));
        // A round trip moves the value written from dataid into ruleDetail, and dataid stays
        // unset.
        dto.setRuleDetail(po.getRuleDetail());
        dto.setFieldType(po.getFieldType());
        dto.setRelation(po.getRelation());
        dto.setContainExtra(po.getContainExtra());
        dto.setMaxShowLevel(maxShowLevelCur);
        dto.setMinShowLevel(minShowLevelCur);
        dto.setJobLevel(po.getJobLevel());
        dto.setJobLevelText(po.getJobLevelText());
        dto.setOrgVirtualType(po.getOrgVirtualType());
        dto.setRoleLevel(po.getRoleLevel());
        dto.setCreatorType(po.getCreatorType());
        return dto;
    }

    /**
     * Only the formField selection with fieldType "employee" produces a code; every other
     * combination returns null. Relation 0, null, 6 or 7 all map to 1, while an unlisted relation
     * such as 8 falls through to null. A null selectedType makes the switch throw
     * NullPointerException.
     */
    public Integer getRemindTargetType() {
        Integer targetType = null;
        switch (this.selectedType) {
            case formField:

                // The "dep" and "sub" branches below are empty, so those field types leave
                // targetType null.
                if ("employee".equals(this.fieldType)) {
                    //选择字段对象
                    if (Objects.equals(this.relation, 0L) || this.relation == null) {
                        targetType = 1; //单一人员
                    } else if (Objects.equals(this.relation, 1L)) {
                        targetType = 101;//经理
                    } else if (Objects.equals(this.relation, 2L)) {
                        targetType = 34;//相同上级
                    } else if (Objects.equals(this.relation, 3L)) {
                        targetType = 33;//下级
                    } else if (Objects.equals(this.relation, 4L)) {
                        targetType = 102;//所有上级
                    } else if (Objects.equals(this.relation, 5L)) {
                        targetType = 35;//相同岗位
                    } else if (Objects.equals(this.relation, 6L)) {
                        targetType = 1;//岗位内人员
                    } else if (Objects.equals(this.relation, 7L)) {
                        targetType = 1;//下级数据权限
                    }
                } else if ("dep".equals(this.fieldType)) {
                } else if ("sub".equals(this.fieldType)) {
                }
                break;
        }
        return targetType;
    }

}

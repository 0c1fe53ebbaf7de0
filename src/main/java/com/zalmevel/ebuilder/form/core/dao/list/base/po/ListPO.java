/*
 * Maps a list view of a form object to ebdf_list. It holds the view's name, description, filter
 * condition data, grouping, paging, pinning, statistics placement, sub-form link, multi-list type
 * and view type.
 */
package com.zalmevel.ebuilder.form.core.dao.list.base.po;

import com.zalmevel.ebuilder.form.common.entity.list.enums.EditableListMultiNlistTypeEnum;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list")
public class ListPO extends EBBaseEntity {

    private String conditionData;
    /**
     * The column name is wrapped in backticks because DESCRIBE is a reserved word in MySQL.
     * Without the quotes, the generated SQL would fail there.
     */
    @TableField("`describe`")
    private String describe;
    private Integer enableGroup;
    private String girdShowColumn;
    private Integer groupEnableCount;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long groupField;
    /**
     * isDefault, isDelete, isSaved and isShowFollow are Strings rather than booleans, so they must
     * be compared as text.
     */
    private String isDefault;
    private String isDelete;
    private String isSaved;
    private String isShowFollow;
    private Integer manualFilter;
    private EditableListMultiNlistTypeEnum multiNlistType;
    private String name;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer pageSize;
    private Integer processed;
    private Integer setTop;
    private Integer setTopType;
    private Boolean statisticsManualLoad;
    private String statisticsPosition;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
    private Integer subFormMain;
    private Integer thirdPartyFlag;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewDescribeLabelId;
    /**
     * viewType and multiNlistType are enum-typed, so the object can only hold their declared
     * constants or null.
     */
    private EBListType viewType;
}

/*
 * Holds the options a field query reads when it filters fields: whether fields of multi-row
 * physical tables are dropped, which such tables are meant, whether third-party multi-row fields
 * are dropped, and which row system fields to keep. Lombok adds accessors, a no-arg constructor
 * and an all-args constructor whose parameters follow field declaration order. The no-arg
 * constructor keeps both flags at their default of 1 and leaves mutliTable null.
 */
package com.zalmevel.ebuilder.form.base.dao.field;

import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Objects;

/**
 *
 * 查询处理属性用实体
 *
 */
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PublicFieldDto {

    /*** 1 过滤物理多单元字段 0 包含物理多单元字段*/
    private Integer multiPhysicalTableFieldFilter = 1;

    /**
     * Builds a new instance on each call with the filter at 0, so multi-row physical fields are
     * kept, unlike the deprecated shared constant.
     */
    public static PublicFieldDto includeMultiPhysical(){
        return new PublicFieldDto(0);
    }

    /**
     * Same as above but with the filter at 1, which drops those fields.
     */
    public static PublicFieldDto excludeMultiPhysical(){
        return new PublicFieldDto(1);
    }

    /**
     * Sets mutliTable to an empty string instead of null; field initializers have already put
     * thirdPartyFlag at 1 and listFilter at false.
     */
    public PublicFieldDto(Integer multiPhysicalTableFieldFilter){
        this.multiPhysicalTableFieldFilter = multiPhysicalTableFieldFilter;
        this.mutliTable = "";
    }
    public PublicFieldDto(Integer multiPhysicalTableFieldFilter,String mutliTable){
        this.multiPhysicalTableFieldFilter = multiPhysicalTableFieldFilter;
        this.mutliTable = mutliTable;
    }
    /**
     * Passing listFilter true enables systemFieldEnumList, which this constructor leaves null, so
     * it has to be set through its setter.
     */
    public PublicFieldDto(Integer multiPhysicalTableFieldFilter,boolean listFilter){
        this.multiPhysicalTableFieldFilter = multiPhysicalTableFieldFilter;
        this.listFilter = listFilter;
        this.mutliTable = "";
    }
    public PublicFieldDto(Integer multiPhysicalTableFieldFilter,String mutliTable,boolean listFilter){
        this.multiPhysicalTableFieldFilter = multiPhysicalTableFieldFilter;
        this.mutliTable = mutliTable;
        this.listFilter = listFilter;
    }
    public PublicFieldDto(Integer multiPhysicalTableFieldFilter,String mutliTable,int thirdPartyFlag){
        this.multiPhysicalTableFieldFilter = multiPhysicalTableFieldFilter;
        this.mutliTable = mutliTable;
        this.thirdPartyFlag = thirdPartyFlag;
    }

    /**
     * The hash covers only the filter and thirdPartyFlag, so instances that differ only in
     * mutliTable, listFilter or the system field list hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(multiPhysicalTableFieldFilter,thirdPartyFlag);
    }

    /**
     * 多行字段表名称  多字段表存在多个指定 用，分隔
     */
    private String mutliTable;

    /*** 0 仅第三方多单元故过滤查询，1 过滤掉第三方多单元*/
    private int thirdPartyFlag = 1;

    /*** 查询请求已过滤掉不需要涉及的行系统字段*/
    @Deprecated
    private boolean listFilter = false;

    /*** 指定需要的行系统字段 (既此字段集合外的字段均被过滤) listFilter=true 存在时启用*/
    private List<SystemFieldEnum> systemFieldEnumList;

    /** @Deprecated */
    @Deprecated
    public static final PublicFieldDto INCLUDE_MULTI_PHYSICAL = new PublicFieldDto(0);
    /** @Deprecated */
    @Deprecated
    public static final PublicFieldDto EXCLUDE_MULTI_PHYSICAL = new PublicFieldDto(1);


}

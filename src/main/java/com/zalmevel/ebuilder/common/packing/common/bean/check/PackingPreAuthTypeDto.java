/*
 * Serializable description of one pre-check type for a module data type: its name, a message and
 * the check kind. Lombok generates accessors, a builder and chained setters that return this.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check;

import com.zalmevel.ebuilder.common.packing.common.enums.check.PreAuthTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 打包校验类型dto
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PackingPreAuthTypeDto implements Serializable {

    /**
     * A fixed id keeps the serialized form stable across builds.
     */
    private static final long serialVersionUID = -4426107819374564977L;

    /**
     * 数据模块类型
     */
    private String ieType;

    /**
     * 数据模块名称
     */
    private String ieTypeName;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * The check kind for this entry, which stays null unless it is set, since no default is given.
     */
    private PreAuthTypeEnum preAuthTypeEnum;


}

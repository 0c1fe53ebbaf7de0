/*
 * Describes one kind of pre-import authorization: its type code and display name, the message
 * shown when it fails, and the PreAuthTypeEnum handling to apply. It can be built through the
 * Lombok builder or chained setters.
 */
package com.zalmevel.ebuilder.common.installer.dto.pre;

import com.zalmevel.ebuilder.common.installer.common.enmus.check.PreAuthTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 导入前置授权类型 dto对象
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class ImportPreAuthTypeDto implements Serializable {
    /**
     * Declared explicitly so the serialized form stays stable while the fields are unchanged.
     */
    private static final long serialVersionUID = -4426107819374564977L;

    /**
     * 授权类型
     */
    private String ieType;

    /**
     * 授权类型名称
     */
    private String ieTypeName;

    /**
     * 授权失败的提示语
     */
    private String msg;

    /**
     * 具体的授权处理类型
     */
    private PreAuthTypeEnum preAuthTypeEnum;

}

/*
 * Holds the outcome of a pre-import authorization check for one resource type: whether it passed,
 * whether a failure blocks the import, a message, and the allowed conflict-handling options. A
 * no-arg instance has both flags false, reading as a failed but non-blocking check.
 */
package com.zalmevel.ebuilder.common.installer.dto.pre;

import com.zalmevel.ebuilder.common.installer.common.enmus.check.PreAuthTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * 导入前置授权结果dto对象
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class ImportPreAuthResultRpcDto implements Serializable {
    /**
     * Declared explicitly so the serialized form stays stable while the fields are unchanged.
     */
    private static final long serialVersionUID = -6774824333941223086L;

    /**
     * 资源类型
     */
    private String ieType;

    /**
     * 前置授权校验是否成功
     */
    private boolean authStatus;

    /**
     * 前置授权校验失败是否阻断导入
     */
    private boolean iThrow;

    /**
     * 前置授权校验消息
     */
    private String msg;

    /**
     * 冲突的处理方式
     */
    private List<PreAuthTypeEnum> authTypeList;
}

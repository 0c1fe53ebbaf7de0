/*
 * Carries the request context for a pre-import authorization check: the operating user's id and
 * the tenant key.
 */
package com.zalmevel.ebuilder.common.installer.dto.pre;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 导入前置授权dto对象
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class ImportPreAuthRpcDto implements Serializable {
    /**
     * Fixed so serialized instances do not rely on the runtime-computed default id.
     */
    private static final long serialVersionUID = 8412599981487524765L;
    /**
     * 当前操作人id
     */
    private Long operatorId;

    /**
     * 租户秘钥
     */
    private String tenantKey;

}

/*
 * Serializable result of a permission pre-check for one module data type: whether it passed,
 * whether the request should stop at once, a message, and the check types applied. Lombok
 * generates accessors, constructors, a builder and chained setters.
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
import java.util.List;

/**
 * 权限认证校验响应对象
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PackingPreAuthResultRpcDto implements Serializable {

    /**
     * A fixed serialization id keeps the serialized form stable across rebuilds of this class.
     */
    private static final long serialVersionUID = -3369031213994377072L;

    /**
     * 模块数据类型
     */
    private String ieType;

    /**
     * 校验结果
     */
    private boolean authStatus;

    /**
     * 是否直接中断请求
     */
    private boolean iThrow;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 校验类型列表
     */
    private List<PreAuthTypeEnum> authTypeList;
}

/*
 * Serializable RPC carrier pairing a form id with its name; Lombok adds chaining setters, a
 * builder and both constructors.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check.table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * @Description: 表标类- rpc 用
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class CheckTableRpcDto implements Serializable {

    /**
     * Fixed version id keeps serialized copies compatible while fields stay unchanged.
     */
    private static final long serialVersionUID = -9129266864087725033L;
    /**
     * 表id
     */
    private Long formId;

    /**
     * 表标
     */
    private String formName;

}

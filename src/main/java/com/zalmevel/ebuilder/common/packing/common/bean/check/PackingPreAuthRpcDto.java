/*
 * Serializable request for a permission pre-check that maps each data id to be packed to its
 * module type. Lombok builds accessors, a builder and chained setters.
 */
package com.zalmevel.ebuilder.common.packing.common.bean.check;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Map;

/**
 * 权限认证校验请求参数
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class PackingPreAuthRpcDto implements Serializable {

    /**
     * A fixed id keeps instances readable after rebuilds.
     */
    private static final long serialVersionUID = 4661993949630586743L;

    private Long operatorId;

    private String tenantKey;

    /**
     * 打包数据id map key：数据id value：数据所属业务模型类型
     */
    private Map<String, String> exportIdIetypeMap;

}

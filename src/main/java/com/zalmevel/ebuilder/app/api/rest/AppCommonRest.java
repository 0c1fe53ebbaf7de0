/*
 * Declares the RPC contract for counting resource use per app or tenant and for searching related
 * content by name, id or data table. Every method except getResourcesByAppIds has a default that
 * returns a successful result with zero or empty data, so an implementation overrides only what it
 * supports.
 */
package com.zalmevel.ebuilder.app.api.rest;

import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchDataWrapper;
import com.zalmevel.ebuilder.app.api.rest.vo.AppCommonSearchParams;
import com.zalmevel.ebuilder.common.vo.Pagination;

import io.swagger.annotations.Api;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Api("EB应用中心-RPC接口")
public interface AppCommonRest {

    /**
     * 根据appId获取对应资源使用次数，优先使用使用次数多的
     *
     * @param appIds 应用id
     * @return 应用id、使用次数
     */
    WeaResult<Map<Long, Integer>> getResourcesByAppIds(List<Long> appIds);

    /**
     * 统计当前租户引用该资源的次数
     *
     * @param tenantKey 租户key
     * @return 资源使用次数
     */
    default WeaResult<Integer> getResourceUsedCount(String tenantKey) {
        // The default reports zero uses for any tenant key.
        return WeaResult.success(0);
    }

    /**
     * 工作流是否存在有效的流程数据
     *
     * @param workflowId 工作流id
     * @return 是否存在
     */
    default WeaResult<Map<String, Object>> getWorkflowHasValidData(Long workflowId, Long userId, String tenantKey) {
        // The default yields an empty map, not null, so callers can read keys without a null
        // check.
        return WeaResult.success(new HashMap<>());
    }

    /**
     * 检索相关内容
     *
     * @param vo 相关检索参数
     * @return 检索结果
     */
    default WeaResult<List<AppCommonSearchDataWrapper>> searchByName(AppCommonSearchParams vo) {
        // A null vo would throw NullPointerException here, since the default dereferences it
        // before any check.
        if (vo.getType() != null) {
            // Echoes the requested type as one empty page; for pageNo 2 and pageSize 10 the single
            // wrapper holds total 0, page 2, size 10 and no rows.
            return WeaResult.success(Lists.newArrayList(AppCommonSearchDataWrapper.builder()
                    .name(vo.getType().getName()).type(vo.getType())
                    .data(new Pagination(0L, vo.getPageNo(), vo.getPageSize(), false, Collections.emptyList()))
                    .build()));
        }
        // With no type given there is no wrapper at all.
        return WeaResult.success(Collections.emptyList());
    }

    /**
     * 根据id检索相关内容
     *
     * @param vo 相关检索参数
     * @return 检索结果
     */
    default WeaResult<List<AppCommonSearchDataWrapper>> searchById(AppCommonSearchParams vo) {
        // The id search returns no wrappers unless overridden.
        return WeaResult.success(Collections.emptyList());
    }

    /**
     * 根据数据表检索相关内容
     *
     * @param vo 相关检索参数
     * @return 检索结果
     */
    default WeaResult<List<AppCommonSearchDataWrapper>> searchByTable(AppCommonSearchParams vo) {
        // Table search likewise defaults to an empty list.
        return WeaResult.success(Collections.emptyList());
    }

}

package com.zalmevel.ebuilder.coms.sdk.core.service;

import com.zalmevel.ebuilder.coms.sdk.core.exporter.ExportDataProvider;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 组件作为extendPoint时，批量导出Excel
 */
public interface ComponentDataBatchExporterService {
    /**
     * 导出Excel
     *
     * @param fileName       导出文件名
     * @param employee       操作员工
     * @param compId         组件id
     * @param pageId         页面id
     * @param extendParams   扩展参数
     * @param dataProvider   导出数据提供者
     * @param currentTenantKey 当前租户
     */
    void excelExport(String fileName, SimpleEmployee employee, String compId, Long pageId, String extendParams, ExportDataProvider dataProvider, String currentTenantKey);

}

package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.ebuilder.common.packing.common.bean.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

import java.util.List;
import java.util.Map;

/**
 * Packing helpers for designer data: image and cover collection, decryption of exported rows, and
 * export of the encrypted-field config table.
 */
@Deprecated
public interface DesignerPackingService {
    /**
     * 处理存储图片表
     *
     * @param config
     * @param imgIds
     */
    void handleImg(Map config, List<String> imgIds);

    /**
     * 导出应用自定义封面
     *
     * @param appList
     * @param imgIds
     */
    void exportAppIcon(List<Map> appList, List<String> imgIds);

    /**
     * 处理加密数据
     * @param table_name
     * @param caseIgnoreMaps
     * @param ebuilderPackingContext
     */
    List<Map> decryptExportDataList(List<String> ebdfObjIds,String table_name, List<Map> caseIgnoreMaps, EbuilderPackingContext ebuilderPackingContext);
    
    
    /**
     * 处理加密字段配置信息的物理表(目前是:ds_enc_field_config表)的打包数据
     * @param bean
     * @param ebdfObjId
     * @param ebuilderPackingContext
     * @return
     */
    List<Map> handleExternalTableExport(ExportConfig bean, Long appId, List<String> ebdfObjId, EbuilderPackingContext ebuilderPackingContext);
}

/*
 * Implements the designer packing helpers. Image resources are resolved through
 * EBExportAndImportUtil. Image ids found in app icon and manual cover settings are added to a list
 * the caller supplies. Encrypted rows and encrypted-field config rows come from an
 * EbEncryptPackingService that is looked up on each call through I18nContextUtil. If that lookup
 * fails or yields null, decryption returns the input rows as they are and the config export
 * returns an empty list, so packing goes on either way.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.packing.common.bean.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.service.DesignerPackingService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.EBExportAndImportUtil;
import com.zalmevel.ebuilder.form.client.service.encrypt.EbEncryptPackingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class DesignerPackingServiceImpl implements DesignerPackingService {
    private static Logger logger = LoggerFactory.getLogger(DesignerPackingServiceImpl.class);
    @Autowired
    private EBExportAndImportUtil ebExportAndImportUtil;

    @Override
    public void handleImg(Map config, List<String> imgIds) {
        String type = Util.null2String(config.get("type"));
        ebExportAndImportUtil.findResourceByExport(type, config, imgIds);
    }

    /**
     * Appends to the caller's imgIds list rather than returning a new one, and checks contains
     * before each add so no id is added twice. Example: icon_path {"path":"123"} adds "123". A
     * manual cover with the same path adds nothing more. A path of "a.png" fails the number check
     * and is skipped.
     */
    @Override
    public void exportAppIcon(List<Map> appList, List<String> imgIds) {
        if (appList == null) {
            return;
        }
        // Icon and cover sit in separate try blocks, so a malformed icon_path still lets the cover
        // be checked. Any parse failure or missing key skips that one image without a log entry.
        for (Map<String, Object> app : appList) {
            try {
                String iconPath = Util.null2String(app.get("icon_path"));
                Map<String, Object> pathMap = JSONUtil.parse(iconPath, Map.class);
                String path = Util.null2String(pathMap.get("path"));
                if (NumberUtil.isNumber(path) && !imgIds.contains(path)) {
                    imgIds.add(path);
                }
            } catch (Exception e) {
            }
            try {
                String coverType = Util.null2String(app.get("cover_type"));
                // Only covers whose cover_type is exactly "manual" contribute an image id. Any
                // other cover type is ignored.
                if ("manual".equals(coverType)) {
                    String coverPath = Util.null2String(app.get("cover_path"));
                    Map<String, Object> pathMap = JSONUtil.parse(coverPath, Map.class);
                    String path = Util.null2String(pathMap.get("path"));
                    if (NumberUtil.isNumber(path) && !imgIds.contains(path)) {
                        imgIds.add(path);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public List<Map> decryptExportDataList(List<String> ebdfObjIds,String tableName, List<Map> caseIgnoreMaps, EbuilderPackingContext ebuilderPackingContext) {
    	//处理加密信息
    	EbEncryptPackingService encryptPackingService = null;
    	// A failed lookup is logged and left as null, so the branch below returns the rows without
    	// decrypting them.
    	try {
			encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
		} catch (Exception e) {
			logger.error("获取EbEncryptPackingService实例失败, error=" + e.getMessage());
		}
    	if(encryptPackingService != null ) {
    		// Detail rows of formdata_detail go through decryptFormDataDetail. Every other table
    		// uses decryptDataList. Both are scoped by the context's tenant key.
    		if("formdata_detail".equals(tableName)) {
    			caseIgnoreMaps = encryptPackingService.decryptFormDataDetail(ebdfObjIds, caseIgnoreMaps, ebuilderPackingContext.getTenantKey());
    		} else {
    			caseIgnoreMaps = encryptPackingService.decryptDataList(ebdfObjIds, caseIgnoreMaps, ebuilderPackingContext.getTenantKey());
    		}
    	} else {
    		logger.error("获取EbEncryptPackingService为空");
    	}
    	// When decryption ran, this returns the list the encrypt service produced; otherwise it
    	// returns the caller's input list.
    	return caseIgnoreMaps;
    }

	@Override
	public List<Map> handleExternalTableExport(ExportConfig bean, Long appId, 
			List<String> ebdfObjId, EbuilderPackingContext ebuilderPackingContext) {
		// Starts as an empty mutable list, which is what callers get for any table other than
		// ds_enc_field_config or when the service is unavailable.
		List<Map> maps = new ArrayList<>();
		EbEncryptPackingService encryptPackingService = null;
    	try {
			encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
		} catch (Exception e) {
			logger.error("获取EbEncryptPackingService实例失败, error=" + e.getMessage());
		}
    	// Only the encryption field config table is answered here, by fetching config rows for the
    	// given object ids and tenant.
    	if(encryptPackingService != null && "ds_enc_field_config".equals(bean.getTableName())) {
    		maps = encryptPackingService.getEncryptFieldConfigs(ebdfObjId, ebuilderPackingContext.getTenantKey());
    	}
		return maps;
	}
}

/*
 * Overrides two packing install hooks for forms. listShareFormId looks up objects by app id and
 * then by form id, and maps each form id to its app id for objects with an empty table type.
 * transFormToPhysicalTable converts each requested form's object to a physical table synchronously
 * and collects per-form problems in msgDetail instead of failing. Both build a SimpleEmployee from
 * the tenant key to scope the objBaseService lookups.
 */
package com.zalmevel.ebuilder.form.packing.dubbo.overwrite;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.install.extend.FormInstallPackingExtendServiceImpl;
import com.zalmevel.common.form.util.CommonsUtils;
import com.zalmevel.ebuilder.common.packing.common.bean.check.table.PackingPreTableCheckRpcDto;
import com.zalmevel.ebuilder.form.base.cmd.physicaltable.ConvertToPhysicalTableCmd;
import com.zalmevel.ebuilder.form.base.service.impl.physicaltable.PhysicalTableInstallerServiceImpl;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormInstallPackingExtendService")
public class EbuilderFormFormInstallPackingExtendServiceImpl extends FormInstallPackingExtendServiceImpl {
	private static final Logger log = LoggerFactory.getLogger(EbuilderFormFormInstallPackingExtendServiceImpl.class);
	
	@Autowired
    private ObjBaseService objBaseService;
	@Autowired
	private ConvertToPhysicalTableCmd convertToPhysicalTableCmd;
	@Autowired
	private EbCache ebCache;
	@Autowired
	private FormDataService formDataService;
	@Autowired
	private PhysicalTableInstallerServiceImpl physicalTableInstallerService;

	
	@Override
	public Map<Long, Long> listShareFormId(List<Long> exportIds, List<Long> formIds, String tenantKey,
			Map<String, Object> params) {
		SimpleEmployee user = new SimpleEmployee(tenantKey);
		Map<Long,Long> result = new HashMap<Long,Long>();
		if(exportIds != null && exportIds.size() > 0) {
			ObjParam objParam = new ObjParam();
			objParam.setAppIds(exportIds);
			List<ObjPO> objPOS = objBaseService.getByObjParam(objParam,user);
			// Objects with any table type set are left out. containsKey keeps the first app id
			// seen for a form, so the app-id lookup takes precedence over the form-id lookup that
			// runs after it.
			for(ObjPO objPO : objPOS) {
				if(Util.isEmpty(objPO.getTableType())) {
					if(!result.containsKey(objPO.getFormId())) {
						result.put(objPO.getFormId(), objPO.getAppId());
					}
				}
			}
		}
		if(formIds != null && formIds.size() > 0) {
			ObjParam objParam1 = new ObjParam();
			objParam1.setFormIds(formIds);
			List<ObjPO> objPOS1 = objBaseService.getByObjParam(objParam1,user);
			for(ObjPO objPO : objPOS1) {
				if(Util.isEmpty(objPO.getTableType())) {
					if(!result.containsKey(objPO.getFormId())) {
						result.put(objPO.getFormId(), objPO.getAppId());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The result holds code 200 and msgDetail, a list of maps pairing a form id string with a
	 * message. Code becomes 500 with msg only when an exception escapes the loop.
	 */
	@Override
	public Map<String,Object> transFormToPhysicalTable(List<Long> formIds,String tenantKey,Long operatorId,String taskId,PackingPreTableCheckRpcDto packingPreTableCheckRpcDto){
		Map<String,Object> result = new HashMap<String,Object>();
		List<Map<String,String>> msgDetail = new ArrayList<Map<String,String>>();
		result.put("code", 200);
		result.put("msgDetail", msgDetail);
		SimpleEmployee user = new SimpleEmployee(tenantKey);
		user.setId(operatorId);
		ObjParam objParam = new ObjParam();
		objParam.setFormIds(formIds);
		List<ObjPO> objPOS = objBaseService.getByObjParam(objParam,user);
		if(objPOS == null || objPOS.size() == 0) {
			return result;
		}
		// If two objects share a form id, the merge function keeps the later one.
		Map<Long,ObjPO> formIdToObjPOMap = objPOS.stream().
				collect(Collectors.toMap(e1 -> e1.getFormId(), e1 -> e1,(e1,e2) -> e2));
		try {
			for(Long formId : formIds) {
				// objPO is null if a requested form id has no object; such forms are skipped.
				ObjPO objPO = formIdToObjPOMap.get(formId);
				if(objPO == null) {
					continue;
				}
				Long dataCount = formDataService.getFormDataCount(formId,null,null, Arrays.asList(0,1), user);
				// A form whose count reaches 1000 gets a message and is not converted. For
				// example, exactly 1000 rows is skipped, while 999 rows is converted.
				if(dataCount >= 1000) {
					msgDetail.add(MapUtil.constructStrMap(Util.null2String(objPO.getFormId()),"The amount of data exceeds 1000"));
					continue;
				}
				String tableName = "";
				try {
					// The name is "uf_" plus the pinyin of the object name, then adjusted by
					// getNewTableName. Any exception falls back to "FORM_TD_" plus a generated id,
					// so the conversion still goes ahead.
					tableName = "uf_"+CommonsUtils.buildPinyin(objPO.getObjName());
					tableName = physicalTableInstallerService.getNewTableName(tableName);
				}catch(Exception e) {
					tableName = "FORM_TD_"+IdGenerator.generate();
					log.error("error，get new tableName error",e);
				}
				//执行建表动作，采用withOutThread模式同步建表
				
				convertToPhysicalTableCmd.convertWithOutThread(objPO.getId(), tableName, objPO.getAppId(),user);
				// Conversion errors arrive through the cache under this key rather than as
				// exceptions. The read relies on the synchronous conversion above having already
				// finished.
				String errMsg = Util.null2String(ebCache.get("convertToPhysical_errmsq_"+objPO.getId()));
				if(Util.isNotEmpty(errMsg)) {
					msgDetail.add(MapUtil.constructStrMap(Util.null2String(objPO.getFormId()),errMsg));
				}
			}
		}catch(Exception e) {
			result.put("code", 500);
			result.put("msg", e.getMessage());
		}
		return result;
	}
}

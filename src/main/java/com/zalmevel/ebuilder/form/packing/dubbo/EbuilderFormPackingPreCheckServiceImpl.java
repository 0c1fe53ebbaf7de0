/*
 * Runs custom checks before a module is packed for export and reports the first failing check.
 * packingPreModuleCustomCheck reads each app's "config" JSON from the request's otherProperties
 * and sends the object ids listed under table.ebdf_obj to checkDataIntact. It then sends the
 * export ids to checkTableColumnNotNull. A failed check returns at once, wrapped in a success
 * response, so callers must read checkResult in the payload rather than the response status. Both
 * checks scope their queries by the current employee's tenant key.
 */
package com.zalmevel.ebuilder.form.packing.dubbo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.install.extend.FormInstallPackingModulePreCheckServiceImpl;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckRequest;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckResult;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingModulePreCheckService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.packing.dao.EbformPackingDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_PackingModulePreCheckService")
public class EbuilderFormPackingPreCheckServiceImpl extends FormInstallPackingModulePreCheckServiceImpl implements PackingModulePreCheckService {

    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private EbformPackingDao ebformPackingDao;
    @Autowired
    private ObjDao objDao;

    @Override
    public WeaResult<ModulePackingPreCheckResult> packingPreModuleCustomCheck(ModulePackingPreCheckRequest request) {
    	// The current employee supplies the tenant key for every query below.
    	SimpleEmployee user = UserUtils.getCurrentEmp();
        ModulePackingPreCheckResult result = new ModulePackingPreCheckResult();
    	// The map is keyed by app id, and only each app's "config" string is read.
    	Map<String,Map<String,String>> otherProperties = request.getOtherProperties();
    	if(otherProperties != null && otherProperties.size() > 0) {
        	for(String appId : otherProperties.keySet()) {
        		Map<String,String> valueMap = otherProperties.get(appId);
        		if(valueMap != null && valueMap.containsKey("config")) {
        			String config = valueMap.get("config");
        			JSONObject configJson = null;
        			// If parsing throws, configJson stays null and the checks for that app are
        			// skipped rather than failing the request.
        			try {
        				configJson = JSONObject.parseObject(config);
        			}catch(Exception e) {
        				// 配置无法解析时按无配置处理
        			}
        			
        			if(configJson != null && configJson.containsKey("table")) {
        				JSONObject tableObject = configJson.getJSONObject("table");
        				//数据完整性校验：物理表单的数据是否在ebdf_physical_data表中也存在
        				if(tableObject != null && tableObject.containsKey("ebdf_obj")) {
        					JSONArray objIdArr = tableObject.getJSONArray("ebdf_obj");
        					// The first app whose objects fail this check ends the request, so
        					// later apps and the show_name check are not run.
        					ModulePackingPreCheckResult dataIntactResul = checkDataIntact(objIdArr,user);
        					if(dataIntactResul.getCheckResult() == false) {
        						return WeaResult.success(dataIntactResul);
        					}
        				}
        				if(tableObject != null && tableObject.containsKey("ebdf_attach")) {
        				}
        			}
        		}
        	}
    	}
    	//校验表单的show_name是否为空
    	List<String> exportIds = request.getExportId();
    	// With null or empty export ids the show_name check is skipped.
    	if(exportIds != null && exportIds.size() > 0) {
	    	ModulePackingPreCheckResult columnNotNullResult = checkTableColumnNotNull(exportIds,user);
	    	if(columnNotNullResult.getCheckResult() == false) {
				return WeaResult.success(columnNotNullResult);
			}
    	}
    	
        // Reached only when every check that ran has passed.
        result.setCheckResult(true);
        return WeaResult.success(result);
    }

    /**
     * Finds objects in the given apps whose show_name is null or empty, with status 0 or 1, not
     * flagged third-party, in the user's tenant. The first such row turns the result into a
     * failure whose message names that object.
     */
    public ModulePackingPreCheckResult checkTableColumnNotNull(List<String> appIds,SimpleEmployee user) {
    	ModulePackingPreCheckResult result = new ModulePackingPreCheckResult();
    	result.setCheckResult(true);
    	// 仅保留数字形式的应用ID，防止拼接SQL时被注入
    	List<String> numericAppIds = appIds.stream().filter(id -> id != null && id.matches("-?\\d+")).collect(Collectors.toList());
    	// Returning here avoids building an empty "in ()" list, which would not be valid SQL, and
    	// leaves the result as a pass.
    	if(numericAppIds.isEmpty()) {
    		return result;
    	}
    	List<Map<String,Object>> mapResult = objDao.executeSelectSql("select id,obj_name as objName  from ebdf_obj where (show_name is null or show_name ='') and app_id in ("+String.join(",", numericAppIds)+") "
        		+ " and status in (0,1) and (third_party_flag = 0 or third_party_flag is null) and tenant_key='"+user.getTenantKey()+"'");
    	if(mapResult != null && mapResult.size() > 0) {
    		for(Map<String,Object> map : mapResult) {
    			String objId = Util.null2String(MapUtil.getObjectIgnoreCase(map, "id"));
    			String objName = Util.null2String(MapUtil.getObjectIgnoreCase(map, "objName"));
    			result.setCheckResult(false);
                result.setCheckMessage(SystemEnv.getHtmlLabelName(54107, "表单")+"["+objName+"]"+ SystemEnv.getHtmlLabelName(284088,"中存在脏数据，不允许迁出，请排查ebdf_obj表中是否存在show_name字段为空的数据"));
                // Only the first offending object is named in the message.
                break;
    		}
    	}
    	return result;
    }
    
    /**
     * Loads the objects for the given ids and, for each physical one, asks the DAO how many rows
     * lack a matching record. Unlike the show_name check this loop does not stop on a failure, so
     * the message ends up naming the last failing object.
     */
    public ModulePackingPreCheckResult checkDataIntact(JSONArray objIdArr,SimpleEmployee user) {
    	ModulePackingPreCheckResult result = new ModulePackingPreCheckResult();
    	result.setCheckResult(true);
    	if(objIdArr != null && objIdArr.size() > 0) {
    		ObjParam objParam = new ObjParam();
    		objParam.setIds(objIdArr.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList()));
    		List<ObjPO> objPOS = objBaseService.getByObjParam(objParam,user);
    		if(objPOS != null && objPOS.size() > 0) {
    			for(ObjPO objPO : objPOS) {
    				// Objects whose table type is not exactly "physical" are not checked.
    				if("physical".equals(objPO.getTableType())) {
    					Integer count = ebformPackingDao.getNoIntactDataCount(objPO.getTableName(),objPO.getId(),user.getTenantKey());
    					if(count > 0) {
        					result.setCheckResult(false);
                            result.setCheckMessage(SystemEnv.getHtmlLabelName(54107, "表单")+"["+objPO.getObjName()+"]"+ SystemEnv.getHtmlLabelName(284089,"中存在脏数据，不允许迁出，请排查数据是否在ebdf_physical_data表中也存在"));
        				}
    				}
    			}
    		}
    	}
    	return result;
    }
}

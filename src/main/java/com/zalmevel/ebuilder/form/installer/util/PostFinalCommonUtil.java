/*
 * Runs post-install setup for an app. initData loads the app's objects and passes their ids first
 * as strings to systemAssociationService.initAssociationsBase, then as longs to
 * buttonUtil.batchHandleMissButton, in that order.
 */
package com.zalmevel.ebuilder.form.installer.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.data.service.association.SystemAssociationService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PostFinalCommonUtil {
	private static Logger logger = LoggerFactory.getLogger(PostFinalCommonUtil.class);
	
	@Autowired
	private ObjBaseService objBaseService;
	@Autowired
	private SystemAssociationService systemAssociationService;
	@Autowired
	private ButtonUtil buttonUtil;
	
	public void initData(Long appId, Long taskId,SimpleEmployee employee) {
		ObjParam objParam=new ObjParam();
		// Only the app id is set on the parameter, unlike the rollback lookup, which also lists
		// delete types.
		objParam.setAppId(appId);
		List<ObjPO> objPOs = objBaseService.getByObjParam(objParam, employee);
		// With no objects, neither of the two calls below runs.
		if(objPOs!=null&&objPOs.size()>0) {
			// The string list passes each id through Util.null2String, while the long list keeps
			// the ids as they are.
			List<String> objIds = objPOs.stream().map(e->Util.null2String(e.getId())).collect(Collectors.toList());
			List<Long> objIds1=objPOs.stream().map(e->e.getId()).collect(Collectors.toList());
			if(logger.isInfoEnabled()){
				logger.info(taskId+"PostFinalCommonUtil.initData:"+JSONObject.toJSONString(objIds));
			}
			if (objIds != null && objIds.size() > 0) {
				 systemAssociationService.initAssociationsBase(objIds, employee);
			}
			if (objIds1 != null && objIds1.size() > 0) {
				buttonUtil.batchHandleMissButton(objIds1, employee);
			}
		}
	}
}

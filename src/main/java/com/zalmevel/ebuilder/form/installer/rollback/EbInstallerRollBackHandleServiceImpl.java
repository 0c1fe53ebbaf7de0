/*
 * Rolls back an installed app in three steps called by the installer framework. preHandle opens a
 * sync context for the app id and loads the app's objects across delete types 0 to 3. It then
 * hands the app's data log tables to ebFormDataLogComponent for deletion and drops the permission
 * table of each loaded object. rollBackCallback opens the sync context again before running the
 * interface's default rollback. postHandle removes the context, so it should come last.
 */
package com.zalmevel.ebuilder.form.installer.rollback;

import com.zalmevel.ebuilder.common.installer.common.annotation.HandleInstallerBean;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerRollBackHandleService;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionTableDeleteService;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.publishkit.util.SyncTableHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 应用的卸载服务
 *
 */
@Service(value = "ebuilderformEbInstallerRollBackHandleService")
@HandleInstallerBean(service = "weaver-ebuilder-form-service", module = "ebuilder,archives", method = "rollBack", order = 1)
public class EbInstallerRollBackHandleServiceImpl implements EbInstallerRollBackHandleService {
	private static Logger logger = LoggerFactory.getLogger(EbInstallerRollBackHandleServiceImpl.class);
	
	@Autowired
	private ObjBaseService objBaseService;
	@Autowired
	private EbFormDataLogComponent ebFormDataLogComponent;
	@Autowired
	private PermissionTableDeleteService permissionTableDeleteService;
	@Autowired
    private SyncTableHelper syncTableHelper;
	@Override
	public void preHandle(InstallerRollBackContext rollBackContext) {
		// The new export id is used as the app id; Util.getLongValue turns it into a long for the
		// object query and the data log deletion.
		String appId = rollBackContext.getNewExportId();
		this.syncTableHelper.initSyncContext(appId);
		SimpleEmployee user=new SimpleEmployee();
		user.setId(rollBackContext.getEmployeeId());
		user.setTenantKey(rollBackContext.getTenantKey());
		ObjParam objParam=new ObjParam();
		objParam.setAppId(Util.getLongValue(appId));
		// Delete types 0 through 3 are all requested, so the lookup is not limited to delete_type
		// 0 and objects in any of these states still get their permission tables dropped.
		objParam.setDeleteType(Arrays.asList(0,1,2,3));
		List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, user);

		ebFormDataLogComponent.deleteDatalogTableByAppIdWithThread(Util.getLongValue(appId),user);

		//删除表后，同步删除相关权限设置表
		if(objPOS!=null&&objPOS.size()>0){
			for(ObjPO objPO:objPOS){
				this.permissionTableDeleteService.dropPermissionTable(objPO.getId(),user);
			}
		}


	}

	@Override
    public void rollBackCallback(InstallerRollBackContext rollBackContext){
         String appId = rollBackContext.getNewExportId();
         // rollBackCallback is its own entry point, so the sync context is set again here before
         // delegating to the interface's default implementation.
         this.syncTableHelper.initSyncContext(appId);
         EbInstallerRollBackHandleService.super.rollBackCallback(rollBackContext);
    }

	@Override
	public void postHandle(InstallerRollBackContext rollBackContext) {
		// Clears the context opened in preHandle and rollBackCallback.
		this.syncTableHelper.removeSyncContext();
	}
}

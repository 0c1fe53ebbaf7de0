/*
 * Grants read-only file rights to users who hold monitor read permission on the form data, unless
 * the request is an Open API call or preview is already granted. The data id comes from getDataId,
 * and the object id comes from the custom param or the data's record. Both must be present before
 * the permission service is asked.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/** 监控数据只读权限
 *@ClassName MonitorRightProcess
 */
@Component
public class MonitorRightProcess extends AbsFileRightProcess {
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private DataDao dataDao;

    @Override
    public boolean process(FileRightContext context) {
        boolean checkPapi = this.checkPapi(context);
        if (checkPapi) {
            return false;
        }
        PermissionCustomParam customParam = context.getCustomParam();
    	
    	//已有预览权限
        Boolean preview = context.getResult().get(FileOpType.preview);
        if(preview) {
            return false;
        }
    	
        // 获取操作人信息
    	Long dataId = getDataId(context);
        SimpleEmployee user = context.getCurUser();
        Long objId = Util.getLongValue(customParam.getObjId(), null);
        if (Util.isEmpty(objId)) {
            objId = dataDao.getObjIdByDataId(dataId, user.getTenantKey());
        }
        // Without either id no monitor check is possible, so the context is left unchanged.
        if (Util.isEmpty(dataId) || Util.isEmpty(objId)) {
            return false;
        }

    	// 判断是否有应用监控数据只读权限
    	boolean dataReadRight = permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_read.getValue(), user) || permissionService.checkDataMonitorRight(dataId, DataPermissionTypeEnum.monitor_read.getValue(), objId, user);
    	if(dataReadRight){
    		// Only fileRead is set on the new FileRight before getFileRightResult converts it.
    		FileRight fileRight = new FileRight();
    		fileRight.setFileRead(true);
            context.putResut(getFileRightResult(fileRight));
    	}
        return false;
    }
}

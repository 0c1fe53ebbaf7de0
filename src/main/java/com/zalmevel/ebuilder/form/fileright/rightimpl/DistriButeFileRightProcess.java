/*
 * Step for distribution requests. Once the papi check passes and either a distribute id or the
 * external distribution flag is present, it stores the result built by getResult(1) in the
 * context. It then returns true.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.ebuilder.form.base.dao.distribute.DataDistributeDao;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.eteams.file.client.constant.FileOpType;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 针对分发业务的附件鉴权
 */
@Component
public class DistriButeFileRightProcess extends AbsFileRightProcess {
    @Autowired
    private DataDistributeDao dataDistributeDao;

    @Override
    public boolean process(FileRightContext context) {

        PermissionCustomParam customParam = context.getCustomParam();
        if (!checkPapi(context)) {
            //校验papi
            return false;
        }
        //只要是分发内获取 只给与查看权限
        if (Util.isEmpty(customParam.getDistributeId()) && Util.isEmpty(customParam.getIsExtDist())) {
            return false;
        }
        HashMap<FileOpType, Boolean> result = getResult(1);
        context.putResut(result);
        // This is the only step among these that returns true.
        return true;
    }

}

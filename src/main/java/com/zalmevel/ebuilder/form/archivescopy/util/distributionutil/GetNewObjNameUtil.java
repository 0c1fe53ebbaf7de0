/*
 * Allocates display names: a name is taken when the remote object check reports it for the tenant
 * passed as the first extra argument, and the number is appended directly, e.g. "Orders" with 2
 * gives "Orders2".
 */
package com.zalmevel.ebuilder.form.archivescopy.util.distributionutil;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ClassName: GetNewObjNameUtil
 * Description: 获取新的对象名称
 */
@Component
public class GetNewObjNameUtil extends EbCommonAbsGetNewNameUtil{

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;

    @Override
    public boolean exists(String name, Object... otherParams) {
        // Needs at least one extra argument; the tenant goes through null2String and the two
        // middle arguments are passed as null.
        return ebuilderDataRemoteService.checkObExists(Util.null2String(otherParams[0]),null,null,name);//otherParams[0] = tenantKey
    }

    @Override
    protected String buildName(String showName, Long number, Object... otherParams) {
        return showName + number;
    }


    @Override
    public String getNewName(String name, String tableNameLock, String tableNameCacheKey, Object... param) throws Exception {
        return super.getNewName(name, tableNameLock, tableNameCacheKey, param);
    }
}

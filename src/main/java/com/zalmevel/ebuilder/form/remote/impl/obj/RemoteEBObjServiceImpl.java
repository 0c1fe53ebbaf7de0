package com.zalmevel.ebuilder.form.remote.impl.obj;

import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.obj.RemoteEBObjService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form service's RPC of a form object: the RPC group that extends a form's data permissions (ObjController's
 * openExtendPermission sets it to the form service's own group).
 */
@Service("ebuilderform_RemoteEBObjService")
public class RemoteEBObjServiceImpl implements RemoteEBObjService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbCache cache;

    @Override
    public Boolean updateObjPermissionExtendGroup(Long objId, String permissionExtendGroup, String tenantKey) {
        // The lookup uses the tenant. A missing object returns false and changes nothing.
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (obj == null) {
            return false;
        }
        // A fresh Obj with only the id and group set means the selective update writes just the
        // group column.
        Obj change = new Obj();
        change.setId(objId);
        change.setPermissionExtendGroup(permissionExtendGroup);
        objDao.updateByPrimaryKeySelective(change);
        // The cache entry is dropped after the update, so the next read loads the new group
        // instead of the old row.
        cache.del(CacheKeyPrefixEnum.objDao.getKey(objId));
        return true;
    }
}

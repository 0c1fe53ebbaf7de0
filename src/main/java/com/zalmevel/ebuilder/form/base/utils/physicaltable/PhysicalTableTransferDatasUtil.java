/*
 * Groups DAO calls on one object's records, keyed by the user's tenant key, the object id and an
 * id string. transferDatas calls deleteDatasFromDel, transferDatas and deleteDatas in that order;
 * restoreDatas calls transferDatasFromDel, then deleteDatasFromDel.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.teams.security.user.User;

public class PhysicalTableTransferDatasUtil {

    public static void transferDatas(PhysicalTableDataDao physicalTableDataDao, Long objId, String ids, User user) {
        physicalTableDataDao.deleteDatasFromDel(user.getTenantKey(), objId, ids);
        physicalTableDataDao.transferDatas(user.getTenantKey(), objId, ids);
        physicalTableDataDao.deleteDatas(user.getTenantKey(), objId, ids);
    }


    public static void restoreDatas(ObjDao objDao, Long objId, String ids, User user) {
        objDao.transferDatasFromDel(user.getTenantKey(), objId, ids);
        objDao.deleteDatasFromDel(user.getTenantKey(), objId, ids);
    }

}

/*
 * Static helpers that pass the user's tenant key, object id and ids string to ObjDao.
 * transferDatas clears the Del side, transfers, then deletes; restoreDatas transfers back from Del
 * before clearing it.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.teams.security.user.User;

public class TransferDatasUtil {

    public static void transferDatas(ObjDao objDao, Long objId, String ids, User user) {

        objDao.deleteDatasFromDel(user.getTenantKey(), objId, ids);
        objDao.transferDatas(user.getTenantKey(), objId, ids);
        objDao.deleteDatas(user.getTenantKey(), objId, ids);

    }

    public static void restoreDatas(ObjDao objDao, Long objId, String ids, User user) {

        objDao.transferDatasFromDel(user.getTenantKey(), objId, ids);
        objDao.deleteDatasFromDel(user.getTenantKey(), objId, ids);

    }
}

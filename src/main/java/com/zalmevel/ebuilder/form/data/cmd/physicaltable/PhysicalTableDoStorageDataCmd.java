/*
 * Physically deletes the rows of a physical-table data object. It loads the object for the user's
 * tenant and checks that it is a "physical" object with a table name. Only then does it ask the
 * object DAO to delete that table's rows for the tenant and object id.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 描述 physical data 物理表数据物理删除
 */
@Component
public class PhysicalTableDoStorageDataCmd {

    @Autowired
    private ObjDao objDao;


    /**
     * 批量物理删除
     * @param objId 对象id
     * @param user 用户
     * @return 是否批量物理删除成功
     */
    public boolean deleteStorageData(final Long objId, final SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // A missing object, or any table type other than "physical", returns false before storage
        // is touched.
        if (obj == null || !Util.equals("physical", obj.getTableType())) {
            return false;
        }

        String tableName = obj.getTableName();
        if (Util.isEmpty(tableName)){
            return false;
        }

        return objDao.deleteStorageData(tableName, user.getTenantKey(), objId);

    }
}

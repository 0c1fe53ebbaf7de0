/*
 * Reads physical-table objects and their detail table names for app migration, selected either by
 * app id or by a list of object ids, and always scoped to the user's tenant key. The two
 * detail-name methods group the returned rows into a map from object id to the list of its table
 * names.
 */
package com.zalmevel.ebuilder.form.base.service.impl.physicaltable;

import com.zalmevel.ebuilder.form.base.dao.obj.PhysicalTableObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTablePackingService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 迁移应用之物理表相关业务实现类
 */
@Service
public class PhysicalTablePackingServiceImpl implements PhysicalTablePackingService {

    @Autowired
    private PhysicalTableObjDao physicalTableObjDao;

    public List<Obj> getPhysicalTableObjByAppId(Long appId, SimpleEmployee user) {

        List<Obj> objList = physicalTableObjDao.getPhysicalTableObjByAppId(appId, user.getTenantKey());

        return objList;
    }

    /**
     * Rows are made case-insensitive, so the "objId" and "tableName" keys match whatever column
     * case the database returns. Example: rows (5, a), (5, b), (7, c) give {5: [a, b], 7: [c]}.
     */
    public Map<Long, List<String>> getPhysicalDetailTableNamesByAppId(Long appId, SimpleEmployee user) {

        List<Map<String, String>> list = physicalTableObjDao.getPhysicalDetailTableNamesByAppId(appId, user.getTenantKey());

        list = EbuilderDBUtil.getCaseInsensitiveMapList(list);
        Map<Long, List<String>> result = new HashMap<>();
        for (Map<String, String> m : list) {
            Long objId = Util.getLongValue(String.valueOf(m.get("objId")));
            String tableName = Util.null2String(m.get("tableName"));
            List<String> tableList = result.getOrDefault(objId, new ArrayList<>());
            tableList.add(tableName);

            // The put is needed because getOrDefault does not store the new list for a first-seen
            // id.
            result.put(objId, tableList);
        }


        return result;
    }

    @Override
    public List<Obj> getPhysicalTableObjByObjIds(List<Long> objIds, SimpleEmployee user) {

        List<Obj> objList = physicalTableObjDao.getPhysicalTableObjByObjIds(objIds, user.getTenantKey());

        return objList;
    }


    /**
     * Groups rows the same way as the lookup by app id, but selects them by object ids.
     */
    @Override
    public Map<Long, List<String>> getPhysicalDetailTableNamesByObjIds(List<Long> objIds, SimpleEmployee user) {

        List<Map<String, String>> list = physicalTableObjDao.getPhysicalDetailTableNamesByObjIds(objIds, user.getTenantKey());

        list = EbuilderDBUtil.getCaseInsensitiveMapList(list);

        Map<Long, List<String>> result = new HashMap<>();
        for (Map<String, String> m : list) {
            Long objId = Util.getLongValue(String.valueOf(m.get("objId")));
            String tableName = Util.null2String(m.get("tableName"));
            List<String> tableList = result.getOrDefault(objId, new ArrayList<>());
            tableList.add(tableName);

            result.put(objId, tableList);
        }


        return result;
    }
}

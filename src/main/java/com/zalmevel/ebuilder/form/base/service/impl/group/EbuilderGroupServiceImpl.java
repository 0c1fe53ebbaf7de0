/*
 * Updates the group of a single record by mapping a type string to a table and key column, then
 * handing the update to the DAO with the user's tenant key. The type "obj" targets ebdf_obj by id,
 * and "workflow" targets ebdf_app_ref_workflow by workflowid.
 */
package com.zalmevel.ebuilder.form.base.service.impl.group;

import com.zalmevel.ebuilder.form.base.dao.group.EbuilderGroupDao;
import com.zalmevel.ebuilder.form.base.service.group.EbuilderGroupService;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbuilderGroupServiceImpl implements EbuilderGroupService {

    @Autowired
    private EbuilderGroupDao ebuilderGroupDao;
    @Autowired
    private EbCache cache;



    @Override
    public boolean updateGroupId(SimpleEmployee user, Long id, Long groupId, String type) {
        boolean flag = false;
        String tableName ="";
        String fieldName ="id";
        if(type.equals("obj")){
            tableName= "ebdf_obj";
        }
        if(type.equals("workflow")){
            tableName= "ebdf_app_ref_workflow";
            fieldName = "workflowid";
        }

        // Any other type leaves tableName empty, so the DAO is skipped and false is returned.
        if(!Util.isEmpty(tableName))
            flag=ebuilderGroupDao.updateGroupId(tableName,id,user.getTenantKey(),groupId,fieldName);


        // The object cache entry for the id is evicted on every call, even when no update ran.
        cache.del(CacheKeyPrefixEnum.objDao.getKey(id));
        return flag;
    }
}

/*
 * Adds a default all-members permission to lists after import. initListDefaultPermission asks the
 * mapper for rows among the given list ids, builds one OrgType.all ListPermission per returned row
 * and inserts them all in a single batch call.
 */
package com.zalmevel.ebuilder.form.installer;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.common.installer.dao.EbuilderFormDataMapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListPermissionUtil {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonListPermissionUtil.class);
    @Autowired
    private EbuilderFormDataMapper ebCommonebuilderFormDataMapper;

    /*给没有默认权限成员数据添加全员查看权限*/
    public void initListDefaultPermission(List<Long> newLisIds) {
        // Null or empty input skips the query and inserts nothing.
        if (CollectionUtils.isNotEmpty(newLisIds)) {
            List<Map<String, Object>> noAllPermissionList = ebCommonebuilderFormDataMapper.noAllPermisionList(newLisIds);
            logger.info("noAllPermissionList===noAllPermissionList.size:"+noAllPermissionList.size());
            if (CollectionUtils.isNotEmpty(noAllPermissionList)) {
                List<ListPermission> permissionList = new ArrayList<>();
                for (Map<String, Object> stringObjectMap : noAllPermissionList) {
                    Long listId = Util.getLongValue(stringObjectMap.get("id"));
                    Long creator = Util.getLongValue(stringObjectMap.get("creator"));
                    String tenantKey = Util.null2String(stringObjectMap.get("tenant_key"));
                    // List id, creator and tenant are copied from the row; the other constructor
                    // arguments are the same for every row.
                    ListPermission listPermission = new ListPermission(listId, OrgType.all, null, 0, 0);
                    // Each record gets its own generated id and the current time as its create
                    // time.
                    listPermission.setId(IdGenerator.generate());
                    listPermission.setCreator(creator);
                    listPermission.setCreateTime(new Timestamp(System.currentTimeMillis()));
                    listPermission.setTenantKey(tenantKey);
                    permissionList.add(listPermission);
                }
                // One batch insert for all rows, reached only when the query returned at least one
                // row.
                ebCommonebuilderFormDataMapper.batchAddListPermission(permissionList);
            }
        }
    }

}

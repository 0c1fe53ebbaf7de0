/*
 * Resolves list ids to list names for log output, scoped to the current tenant.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListLogUtil {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    /**
     * Only a listNames value of exactly "List" triggers the lookup; any other value, including
     * null, leaves the list empty.
     */
    public String getNames(String ids, String listNames) {
        String names = "";
        List list = new ArrayList<>();
        if ("List".equals(listNames)) {
            list = ebCommonlistDao.getListNamesByIds(ids, UserUtils.getCurrentTenantKey());
        }
        // The names are passed to StringUtils.strip with a comma separator; the earlier "" default
        // is always overwritten here.
        names = StringUtils.strip(list, ",");
        return names;
    }


}

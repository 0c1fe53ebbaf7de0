package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.ebuilder.common.installer.dao.EbuilderFormDataMapper;
import org.springframework.stereotype.Component;

import javax.annotation.Resource;
import java.util.List;

/**
 * Default permissions of imported form lists.
 */
@Component
public class ListPermissionUtil {

    @Resource
    private EbuilderFormDataMapper ebuilderFormDataMapper;

    /** Lists without any member permission get the "everyone may view" permission. */
    public void initListDefaultPermission(List<Long> listIds) {
        // Null or empty input does nothing, so the mapper is only called with at least one list
        // id.
        if (listIds == null || listIds.isEmpty()) {
            return;
        }
        ebuilderFormDataMapper.addAllListPermissionWhereMissing(listIds);
    }
}

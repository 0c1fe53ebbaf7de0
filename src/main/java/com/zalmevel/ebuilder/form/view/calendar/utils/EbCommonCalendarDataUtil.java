/*
 * Builds a single string of calendar names for the given ids, using the current user's tenant for
 * the lookup.
 */
package com.zalmevel.ebuilder.form.view.calendar.utils;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonCalendarDataUtil {

    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;


    /**
     * Only group "Calendar" queries the DAO. Any other group leaves the list empty, and the
     * current user is read but not used.
     */
    public String getNames(String ids,String group) {
        User user = UserContext.getCurrentUser();
        String names = "";
        List list=new ArrayList();
        if ("Calendar".equals(group)) {
            list = ebCommoncalendarResourceDao.getCalendarNamesByIds(ids, user.getTenantKey());
        }
        // Null names are replaced through null2String before joining, so a missing name does not
        // pass null into the strip call.
        for (int i=0;i<list.size();i++) {
            list.set(i, Util.null2String(list.get(i)));
        }
        // The cleaned list and "," are handed to the project StringUtils.strip to form the result.
        names = StringUtils.strip(list, ",");
        return names;
    }

}

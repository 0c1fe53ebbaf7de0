/*
 * Builds button names for log text from an ids string, looked up within one tenant.
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonLogUtil {

    @Autowired
    private ButtonDao buttonDao;

    /**
     * Reads the tenant from the user in UserContext. For any group other than "Button" the list
     * stays empty, and only that empty list goes through StringUtils.strip.
     */
    public String getNames(String ids, String group) {
        User user = UserContext.getCurrentUser();
        String names = "";
        List list = new ArrayList<>();
        if("Button".equals(group)){
            list = buttonDao.getButtonNamesByIds(ids, user.getTenantKey());
        }
        names = StringUtils.strip(list, ",");
        return names;
    }

    /**
     * Works like the overload above, but reads the tenant from the given user instead of
     * UserContext.
     */
    public String getNames(String ids, String group,User user) {
        String names = "";
        List list = new ArrayList<>();
        if("Button".equals(group)){
            list = buttonDao.getButtonNamesByIds(ids, user.getTenantKey());
        }
        names = StringUtils.strip(list, ",");
        return names;
    }

}

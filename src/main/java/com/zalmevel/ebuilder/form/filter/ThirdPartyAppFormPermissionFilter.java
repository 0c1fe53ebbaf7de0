package com.zalmevel.ebuilder.form.filter;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.stereotype.Component;

@Component
public class ThirdPartyAppFormPermissionFilter {

    public boolean havePermission(HttpServletRequest request, HttpServletResponse response, SimpleEmployee user) {
        return false;
    }
}

/*
 * Looks up one employee by id. If found, it returns a map with the id as text, the employee's
 * name, and an avatar download link built from the same id; for an unknown id the map is empty.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.AvatarUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.AvatarService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/** The avatar panel: a user's id, name and avatar link from the employee directory (empty map for an unknown user). */
@Service
public class AvatarServiceImpl implements AvatarService {

    private final HrmCommonEmployeeService hrmCommonEmployeeService;

    public AvatarServiceImpl(HrmCommonEmployeeService hrmCommonEmployeeService) {
        this.hrmCommonEmployeeService = hrmCommonEmployeeService;
    }

    @Override
    public Map<String, Object> getData(Long uid) {
        Map<String, Object> data = new HashMap<>();
        SimpleEmployee employee = hrmCommonEmployeeService.getById(uid);
        if (employee != null) {
            // The id is written from the requested uid, not read back from the employee record.
            data.put("id", String.valueOf(uid));
            data.put("name", employee.getName());
            data.put("avatarUrl", AvatarUtil.getAvatarDownloadUrl(uid));
        }
        return data;
    }
}

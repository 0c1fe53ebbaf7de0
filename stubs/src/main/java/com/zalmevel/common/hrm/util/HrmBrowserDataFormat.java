/*
 * Stand-in for the HRM server (employee/department/position directory): HrmBrowserDataFormat, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.util;

import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.entity.BrowserDataDto;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns ids of an HRM browser type into the entries (id, name, avatar) a browser shows.
 */
public final class HrmBrowserDataFormat {

    private HrmBrowserDataFormat() {
    }

    private static String sql(HrmBrowserTypeEnums type) {
        switch (type) {
            case RESOURCE:
                return "select id, name from hrm_employee where id in (:ids) and tenant_key = :tenantKey";
            case DEPARTMENT:
                return "select id, name from hrm_department where id in (:ids) and tenant_key = :tenantKey";
            case SUBCOMPANY:
                return "select id, name from hrm_subcompany where id in (:ids) and tenant_key = :tenantKey";
            case CHANNEL:
                return "select id, name from hrm_channel where id in (:ids) and tenant_key = :tenantKey";
            default:
                return "select id, name from hrm_position where id in (:ids) and tenant_key = :tenantKey";
        }
    }

    public static List<BrowserDataDto> format(HrmBrowserTypeEnums type, List<Long> ids, String tenantKey) {
        List<BrowserDataDto> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        NamedParameterJdbcTemplate jdbc = SpringUtil.getBean(NamedParameterJdbcTemplate.class);
        Map<Long, HrmAvatarInfos> avatars = type == HrmBrowserTypeEnums.RESOURCE
                ? SpringUtil.getBean(HrmCommonEmployeeService.class).getAvatarByIds(ids, tenantKey) : null;
        jdbc.query(sql(type), new MapSqlParameterSource("ids", ids).addValue("tenantKey", tenantKey), rs -> {
            BrowserDataDto dto = new BrowserDataDto();
            long id = rs.getLong("id");
            dto.setId(String.valueOf(id));
            dto.setName(rs.getString("name"));
            dto.setType(type.getType());
            HrmAvatarInfos avatar = avatars == null ? null : avatars.get(id);
            if (avatar == null) {
                avatar = new HrmAvatarInfos();
                avatar.setName(dto.getName());
            }
            dto.setAvatar(avatar);
            result.add(dto);
        });
        return result;
    }
}

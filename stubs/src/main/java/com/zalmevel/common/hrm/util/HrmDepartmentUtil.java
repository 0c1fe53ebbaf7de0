// Stand-in for HrmDepartmentUtil of the HRM server library (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Department paths over the table hrm_department (id, name, parent_id). */
@Component
public class HrmDepartmentUtil {
    private static NamedParameterJdbcTemplate jdbc;

    public HrmDepartmentUtil(NamedParameterJdbcTemplate jdbcTemplate) {
        HrmDepartmentUtil.jdbc = jdbcTemplate;
    }

    /**
     * For each department (or subcompany) id: its path from the top down to itself. The known ancestor ids are
     * loaded in the same query; ancestors that are missing are looked up level by level.
     */
    public static Map<Long, List<HrmDepartmentComInfo>> formartDepartmentAllPath(Collection<?> ancestorIds, List<Long> ids) {
        Map<Long, List<HrmDepartmentComInfo>> result = new HashMap<>();
        if (ids == null || ids.isEmpty() || jdbc == null) {
            return result;
        }
        Map<Long, HrmDepartmentComInfo> known = new HashMap<>();
        Set<Long> toLoad = new LinkedHashSet<>(ids);
        if (ancestorIds != null) {
            for (Object a : ancestorIds) {
                if (a != null) {
                    toLoad.add(Long.valueOf(String.valueOf(a)));
                }
            }
        }
        Set<Long> seen = new HashSet<>();
        while (!toLoad.isEmpty()) {
            seen.addAll(toLoad);
            List<HrmDepartmentComInfo> rows = jdbc.query("select id, name, parent_id from hrm_department where id in (:ids)",
                    new MapSqlParameterSource("ids", toLoad), (rs, i) -> {
                        HrmDepartmentComInfo d = new HrmDepartmentComInfo();
                        d.setId(rs.getLong("id"));
                        d.setName(rs.getString("name"));
                        long parent = rs.getLong("parent_id");
                        d.setParentId(rs.wasNull() ? null : parent);
                        return d;
                    });
            toLoad = new LinkedHashSet<>();
            for (HrmDepartmentComInfo d : rows) {
                known.put(d.getId(), d);
                if (d.getParentId() != null && d.getParentId() > 0 && !seen.contains(d.getParentId())) {
                    toLoad.add(d.getParentId());
                }
            }
        }
        for (Long id : ids) {
            List<HrmDepartmentComInfo> path = new ArrayList<>();
            Set<Long> onPath = new HashSet<>();
            for (HrmDepartmentComInfo d = known.get(id); d != null && onPath.add(d.getId()); d = known.get(d.getParentId())) {
                path.add(d);
            }
            Collections.reverse(path);
            result.put(id, path);
        }
        return result;
    }
}

// Stand-in for the base server's administrative areas (not in this repository), over the table base_administrative_area.
package com.zalmevel.base.impl;

import com.zalmevel.base.common.web.api.RemoteAdministrativeAreaService;
import com.zalmevel.base.common.web.domain.AdministrativeArea;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class RemoteAdministrativeAreaServiceImpl implements RemoteAdministrativeAreaService {
    private final NamedParameterJdbcTemplate jdbc;

    public RemoteAdministrativeAreaServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public List<AdministrativeArea> queryByDataIds(List<Long> ids, String tenantKey) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query("select id, name, parent_id from base_administrative_area where id in (:ids)",
                new MapSqlParameterSource("ids", ids), new BeanPropertyRowMapper<>(AdministrativeArea.class));
    }
}

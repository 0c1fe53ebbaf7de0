/*
 * Turns organisation field ids into id and name entries by querying one HRM table, chosen by the
 * field's component key, for each request. The batch method calls the single-request method once
 * for each request and keys the results, so each request costs one query.
 */
package com.zalmevel.ebuilder.form.form;

import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Browser entries of the organisation fields (employee, department, sub company): the names of the ids a field
 * holds, from the HRM tables of the user's tenant. Other browser types have no entries here, and their callers
 * show the value as it is stored.
 */
@Service
public class EBFormBrowserApiServiceImpl implements EBFormBrowserApiService {

    /**
     * Maps component key to table; Department and Subcompany both read hrm_department, and a key
     * missing here gets an empty list.
     */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("Employee", "hrm_employee");
        TABLES.put("Department", "hrm_department");
        TABLES.put("Subcompany", "hrm_department");
    }

    @Autowired
    private NamedParameterJdbcTemplate jdbc;

    @Override
    public List<FormBrowserEntityDto> listBrowserDataByDto(FdBrowserDataDto dto, SimpleEmployee user) {
        // A null dto yields a null table, so the later getters on dto only run once a table was
        // found.
        String table = dto == null ? null : TABLES.get(dto.getComponentKey());
        if (table == null || dto.getBrowserDataIds() == null || dto.getBrowserDataIds().isEmpty()) {
            return Collections.emptyList();
        }
        // With a null user the tenant parameter is null, and the clause ":tenant is null" then
        // lets rows of any tenant match.
        MapSqlParameterSource params = new MapSqlParameterSource("ids", dto.getBrowserDataIds())
                .addValue("tenant", user == null ? null : user.getTenantKey());
        List<FormBrowserEntityDto> entries = new ArrayList<>();
        // The table name joined into the SQL comes only from TABLES. The ids list expands to one
        // placeholder per element, and ids with no row are simply absent from the result.
        jdbc.query("select id, name from " + table + " where id in (:ids) and (tenant_key = :tenant or :tenant is null)", params, rs -> {
            FormBrowserEntityDto entry = new FormBrowserEntityDto();
            entry.setId(rs.getString("id"));
            entry.setContent(rs.getString("name"));
            entries.add(entry);
        });
        return entries;
    }

    @Override
    public Map<String, List<FormBrowserEntityDto>> queryBrowserDataByList(List<FdBrowserDataDto> dtos, SimpleEmployee user) {
        Map<String, List<FormBrowserEntityDto>> result = new LinkedHashMap<>();
        if (dtos != null) {
            for (FdBrowserDataDto dto : dtos) {
                // Keyed by row id, else field id; two requests with the same key, e.g. both of row
                // "r1", keep only the later list.
                result.put(dto.getRowId() != null ? dto.getRowId() : dto.getFieldId(), listBrowserDataByDto(dto, user));
            }
        }
        return result;
    }
}

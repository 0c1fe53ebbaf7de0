/*
 * Reads a user's personal column settings of a view straight from the ebdf_personal_listcolumn
 * table with plain JDBC. Each row is mapped by column name onto a ListPersonalListColumn.
 */
package com.zalmevel.ebuilder.form.core.service.personalization.impl;

import com.zalmevel.ebuilder.form.common.entity.list.personalization.ListPersonalListColumn;
import com.zalmevel.ebuilder.form.core.service.personalization.EbdfPersonalListcolumnBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class EbdfPersonalListcolumnBaseServiceImpl implements EbdfPersonalListcolumnBaseService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<ListPersonalListColumn> getListPersonalListColumns(Long listId, String type, SimpleEmployee user) {
        // Filters by view, kind, the user's employee id and tenant, and keeps only rows with
        // delete_type 0. Sorting by dsp_order and then id keeps rows with equal order in a stable
        // sequence. BeanPropertyRowMapper matches underscored columns such as dsp_order to
        // camel-case properties and ignores columns with no matching property. The user must not
        // be null, since its employee id and tenant key are read.
        return jdbcTemplate.query("select * from ebdf_personal_listcolumn where list_id = ? and type = ? and user_id = ?"
                        + " and tenant_key = ? and delete_type = 0 order by dsp_order, id",
                new BeanPropertyRowMapper<>(ListPersonalListColumn.class), listId, type, user.getEmployeeId(), user.getTenantKey());
    }
}

/*
 * Reads and writes folder rows with plain SQL through JdbcTemplate. query maps one row with
 * delete_type 0 into a FolderDto. create inserts a row under an IdGenerator id and returns that
 * id. update overwrites code_json, child_codes and release_flag of the row matching the folder's
 * id. Child codes round-trip through fastjson: they are written as a JSON array string and parsed
 * back into CodeDto objects.
 */
package com.zalmevel.ebuilder.designer.sdk.remote.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ebuilder.designer.sdk.remote.EcodeServiceRemote;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;

/**
 * The e-code folders of page layouts (their JS / CSS source), kept in the table
 * ebdd_ecode_folder: one row per folder with its code JSON and its code files as JSON.
 */
@Service
public class EcodeServiceRemoteImpl implements EcodeServiceRemote {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public FolderDto query(FolderDto folder) {
        // A missing folder or id returns null without a query, the same answer given for an
        // unknown or deleted row.
        if (folder == null || folder.getId() == null) {
            return null;
        }
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "select id, name, type, code_json, child_codes, tenant_key, creator, release_flag"
                        + " from ebdd_ecode_folder where id = ? and delete_type = 0", folder.getId());
        // queryForList returns an empty list instead of throwing when nothing matches, so this
        // check replaces the exception queryForMap would raise; only the first row is used.
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        // Numeric columns are read through Number because the JDBC driver may return Long,
        // BigDecimal or another numeric type depending on the column definition. creator is
        // null-checked, while id is present because it matched the where clause.
        FolderDto result = new FolderDto(((Number) row.get("id")).longValue());
        result.setName((String) row.get("name"));
        result.setType((String) row.get("type"));
        result.setCodeJson((String) row.get("code_json"));
        result.setTenantKey((String) row.get("tenant_key"));
        result.setCreator(row.get("creator") == null ? null : ((Number) row.get("creator")).longValue());
        result.setReleaseFlag((String) row.get("release_flag"));
        // A null child_codes column leaves the DTO's childCodes untouched instead of parsing null.
        if (row.get("child_codes") != null) {
            result.setChildCodes(JSON.parseArray((String) row.get("child_codes"), CodeDto.class));
        }
        return result;
    }

    @Override
    public Long create(FolderDto folder, boolean ignoreCheck) {
        // The id is generated in the application before the insert and returned unchanged.
        // create_time and update_time come from the database clock via now(), and delete_type
        // starts at 0, which makes the row visible to query.
        long id = IdGenerator.generate();
        jdbcTemplate.update("insert into ebdd_ecode_folder (id, name, type, code_json, child_codes, tenant_key, creator,"
                        + " release_flag, create_time, update_time, delete_type) values (?, ?, ?, ?, ?, ?, ?, ?, now(), now(), 0)",
                id, folder.getName(), folder.getType(), folder.getCodeJson(), JSON.toJSONString(folder.getChildCodes()),
                folder.getTenantKey(), folder.getCreator(), folder.getReleaseFlag());
        return id;
    }

    @Override
    public void update(FolderDto folder, boolean ignoreCheck) {
        // There is no delete_type condition here. Name, type, tenant and creator are left as
        // stored, and an id with no row updates nothing without raising an error.
        jdbcTemplate.update("update ebdd_ecode_folder set code_json = ?, child_codes = ?, release_flag = ?, update_time = now()"
                        + " where id = ?",
                folder.getCodeJson(), JSON.toJSONString(folder.getChildCodes()), folder.getReleaseFlag(), folder.getId());
    }
}

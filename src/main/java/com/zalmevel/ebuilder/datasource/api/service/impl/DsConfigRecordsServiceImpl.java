/*
 * Upserts configuration records into ds_config_records. For each record it first tries an UPDATE
 * matched on type, key and tenant, and inserts the record only when the update changed no row. It
 * then reports how many rows were updated and how many records were inserted.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.zalmevel.ebuilder.datasource.api.entity.DsConfigRecords;
import com.zalmevel.ebuilder.datasource.api.service.DsConfigRecordsService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps configuration records in table ds_config_records: a record of the same kind, key and
 * tenant is updated, any other inserted.
 */
@Service
public class DsConfigRecordsServiceImpl implements DsConfigRecordsService {

    private final JdbcTemplate jdbcTemplate;

    public DsConfigRecordsServiceImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Because the method is transactional, an exception thrown while handling a record rolls back
     * the updates and inserts already made for earlier records in the same call.
     */
    @Override
    @Transactional
    public Map<String, Object> saveOrUpdateRecords(List<DsConfigRecords> records) {
        int inserted = 0;
        int updated = 0;
        for (DsConfigRecords r : records) {
            // The <=> operator lets a null type or tenant match a stored null. config_key uses
            // plain =, so a record with a null key never matches and is always inserted.
            int n = jdbcTemplate.update("UPDATE ds_config_records SET config_value = ?, update_time = NOW() "
                            + "WHERE config_type <=> ? AND config_key = ? AND tenant_key <=> ?",
                    r.getConfigValue(), r.getConfigType(), r.getConfigKey(), r.getTenantKey());
            // updated counts changed rows, so it can rise by more than one for a single record
            // when several rows share its type, key and tenant. inserted counts records.
            if (n > 0) {
                updated += n;
            } else {
                jdbcTemplate.update("INSERT INTO ds_config_records (config_type, config_key, config_value, tenant_key, update_time) "
                        + "VALUES (?, ?, ?, ?, NOW())", r.getConfigType(), r.getConfigKey(), r.getConfigValue(), r.getTenantKey());
                inserted++;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("inserted", inserted);
        result.put("updated", updated);
        return result;
    }
}

/*
 * Builds a CREATE TABLE statement as one string. It starts with id, create_time and update_time
 * columns in the dialect named by WeaDatabaseIdProvider.Mockdbtype, then adds the caller's column
 * fragments and ends with fixed creator, delete_type and tenant_key columns.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.createtable;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * @name EbFormCreateTableSqlProvider
 * @Description 建表sql
 */
@Component
public class EbFormCreateTableSqlProvider {

    public String createTable(String tableName,
            List<FormTableColumnCreateDto> columns) {
        StringBuilder sb = new StringBuilder();
        // Only sqlserver, oracle, mysql and postgresql are matched; each branch opens the
        // statement and adds a primary key plus two time columns that default to that database's
        // current-time function.
        if ("sqlserver".equals(WeaDatabaseIdProvider.Mockdbtype)) {
            sb.append("CREATE TABLE ").append(tableName).append("(");
            sb.append("id BIGINT primary key ,");
            sb.append("create_time date default getdate(),");
            sb.append("update_time date default getdate(),");
        } else if ("oracle".equals(WeaDatabaseIdProvider.Mockdbtype)) {
            sb.append("CREATE TABLE ").append(tableName).append("(");
            sb.append("id number primary key ,");
            sb.append("create_time date default sysdate,");
            sb.append("update_time date default sysdate,");
        } else if ("mysql".equals(WeaDatabaseIdProvider.Mockdbtype)) {
            sb.append("CREATE TABLE ").append(tableName).append("(");
            sb.append("id bigint primary key,");
            sb.append("create_time datetime default now(),");
            sb.append("update_time datetime default now(),");
        } else if ("postgresql".equals(WeaDatabaseIdProvider.Mockdbtype)) {
            sb.append("CREATE TABLE ").append(tableName).append("(");
            sb.append("id bigint primary key,");
            sb.append("create_time timestamp default now(),");
            sb.append("update_time timestamp default now(),");
        }
        // Each fragment from getSql gets a trailing comma because the fixed columns always follow;
        // an empty list goes straight to them. Example on mysql: table t with fragment c gives
        // CREATE TABLE t(id bigint primary key,create_time ...,update_time
        // ...,c,creator...,delete_type...,tenant_key...).
        for (FormTableColumnCreateDto formTableColumnCreateDto : columns) {
            sb.append(formTableColumnCreateDto.getSql() + ",");
        }
        // The fixed trailing columns are rendered by the same getSql as the caller's columns;
        // tenant_key comes last with no comma, so the closing parenthesis follows it directly.
        FormTableColumnCreateDto creator = new FormTableColumnCreateDto("creator", "bigint", 20, null, null, null);
        sb.append(creator.getSql() + ",");
        FormTableColumnCreateDto deleteType = new FormTableColumnCreateDto("delete_type", "tinyint", 1, null, " default 0", null);
        sb.append(deleteType.getSql() + ",");
        FormTableColumnCreateDto tenantKey = new FormTableColumnCreateDto("tenant_key", "varchar", 10, null, null, null);
        sb.append(tenantKey.getSql());
        sb.append(")");
        return sb.toString();
    }
}

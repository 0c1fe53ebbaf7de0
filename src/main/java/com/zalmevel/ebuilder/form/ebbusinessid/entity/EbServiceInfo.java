/*
 * Holds a service name with its error count and a SQL Timestamp create time.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class EbServiceInfo {
    private Integer errorCount;

    private String serviceName;

    private Timestamp createTime;
}

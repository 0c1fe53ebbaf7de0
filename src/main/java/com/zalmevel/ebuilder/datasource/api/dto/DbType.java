/*
 * Lombok data holder for the name and id of a database type.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import lombok.Data;

@Data
public class DbType {
    private String name;

    private String id;
}

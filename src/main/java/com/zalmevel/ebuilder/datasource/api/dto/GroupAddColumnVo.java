/*
 * Lombok data holder with a single string key field.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import lombok.Data;

@Data
public class GroupAddColumnVo {
    private String key;
}

/*
 * Holds an isSys integer and a config string, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.data.dto;

import lombok.Data;

@Data
public class WaterMarkRes {
    private Integer isSys;

    private String config;
}

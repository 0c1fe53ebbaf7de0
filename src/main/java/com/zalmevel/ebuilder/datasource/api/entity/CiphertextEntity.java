/*
 * Lombok holder pairing an encrypted string with a key string.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class CiphertextEntity {
    private String encrypted;

    private String key;
}

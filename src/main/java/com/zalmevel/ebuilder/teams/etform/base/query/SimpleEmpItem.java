/*
 * Lombok data holder that pairs a Long id with a String name.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

@Data
public class SimpleEmpItem {
    private Long id;

    private String name;
}

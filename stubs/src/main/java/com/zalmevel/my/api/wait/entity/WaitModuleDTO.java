// Stand-in for WaitModuleDTO of the "my" personal-center server (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.entity;

import lombok.Data;

/** A module that has to-do items, with its shown name. */
@Data
public class WaitModuleDTO {
    private String module;
    private String name;
    private String tenantKey;
}

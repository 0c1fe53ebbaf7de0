// Stand-in for the platform's teams module admin: a share of a module with a target.
package com.zalmevel.teams.domain.module.admin;

import lombok.Data;

import java.io.Serializable;

@Data
public class SimpleModuleShare implements Serializable {

    private Long id;
    private Integer targetType;
    private Long targetId;
}

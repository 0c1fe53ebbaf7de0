// Stand-in for AdministrativeArea of the base server (not in this repository); members as the parts use them.
package com.zalmevel.base.common.web.domain;

import lombok.Data;

@Data
public class AdministrativeArea {
    private Object id;
    private Object name;
}

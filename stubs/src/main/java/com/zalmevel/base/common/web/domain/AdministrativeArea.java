// Stand-in for AdministrativeArea of the base server (not in this repository); members as the parts use them.
package com.zalmevel.base.common.web.domain;

import lombok.Data;

/** An administrative area (country, province, city...): table base_administrative_area. */
@Data
public class AdministrativeArea {
    private Long id;
    private String name;
    private Long parentId;
}

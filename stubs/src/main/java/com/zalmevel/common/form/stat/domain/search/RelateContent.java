// Stand-in for RelateContent of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.domain.search;

import lombok.Data;

@Data
public class RelateContent {
    private Long id;
}

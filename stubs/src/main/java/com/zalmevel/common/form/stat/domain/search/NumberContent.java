// Stand-in for NumberContent of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat.domain.search;

import lombok.Data;

@Data
public class NumberContent {
    private String min;
    private String max;
}

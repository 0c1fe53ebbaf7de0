// Stand-in for Money of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.editable;

import lombok.Data;

@Data
public class Money {
    private Object pointSize;
}

// Stand-in for FormTableException of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.exception;

import lombok.Data;

@Data
public class FormTableException {
    private Object actionMsg;
}

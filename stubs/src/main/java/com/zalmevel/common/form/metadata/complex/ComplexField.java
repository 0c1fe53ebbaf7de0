// Stand-in for ComplexField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.complex;

import lombok.Data;

@Data
public class ComplexField {
    private Object componentKey;
    private Long id;
    private Object showOrder;
}

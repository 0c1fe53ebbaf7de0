// Stand-in for SimpleFormField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

import lombok.Data;

@Data
public class SimpleFormField {
    private Long id;
}

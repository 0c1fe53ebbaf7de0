// Stand-in for SubForm of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.subform;

import lombok.Data;

@Data
public class SubForm {
    private String dataKey;
    private Long id;
    private String title;
    private Long subFormId;
    private Object form;
}

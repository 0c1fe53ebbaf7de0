// Stand-in for SubForm of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.subform;

import lombok.Data;
import lombok.NoArgsConstructor;
import com.zalmevel.common.form.metadata.Form;

@Data
@NoArgsConstructor
public class SubForm {
    private String dataKey;
    private Long id;
    private String title;
    private Long subFormId;
    private Form form;

    public SubForm(Long id) {
        this.id = id;
    }
}

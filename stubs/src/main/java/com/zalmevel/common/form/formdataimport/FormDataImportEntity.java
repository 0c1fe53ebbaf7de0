// Stand-in for FormDataImportEntity of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formdataimport;

import lombok.Data;
import com.zalmevel.common.form.layout.FormLayoutVersion;

@Data
public class FormDataImportEntity {
    private Long formId;
    private Boolean required;
    private String splitStr;
    private FormLayoutVersion layout;
}

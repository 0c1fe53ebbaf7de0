// Stand-in for FormdataTemplateDetails of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.datasource;

import lombok.Data;

@Data
public class FormdataTemplateDetails {
    private Boolean isDelete;
    private String valueKey;
    private String name;
    private String styleConfig;
}

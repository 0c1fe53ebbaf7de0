// Stand-in for BrowserFieldTypeConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Which browser (module and type) a browse-type field component opens. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BrowserFieldTypeConfig {
    public BrowserFieldTypeConfig(String module, String type) {
        this.module = module;
        this.type = type;
    }

    private String componentKey;
    private String module;
    private String type;
}

// Stand-in for BrowserFieldTypeConfig of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser;

import lombok.Data;

@Data
public class BrowserFieldTypeConfig {
    private Object module;
    private Object type;
}

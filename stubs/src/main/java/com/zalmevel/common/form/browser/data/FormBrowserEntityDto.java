// Stand-in for FormBrowserEntityDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser.data;

import lombok.Data;

@Data
public class FormBrowserEntityDto {
    private String id;
    private String content;
    private Object data;
}

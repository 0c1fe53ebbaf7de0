// Stand-in for FilterFormData of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.stat;

import lombok.Data;

@Data
public class FilterFormData {
    private String term;
    private String condition;
    private String content;
    private String idsStr;
    private String endContent;
}

// Stand-in for FormDataText of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.text;

import lombok.Data;

@Data
public class FormDataText {
    private String content;
    private String richContent;
    private Long id;
}

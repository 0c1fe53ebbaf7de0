// Stand-in for FormSimpleFileObj of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.detail;

import lombok.Data;

@Data
public class FormSimpleFileObj {
    private Long id;
    private Long fileid;
    private String name;
    private String contentType;
    /** Whether the file is a picture. */
    private boolean img;
}

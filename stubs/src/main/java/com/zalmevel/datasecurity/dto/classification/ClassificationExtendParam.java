// Stand-in for ClassificationExtendParam of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.dto.classification;

import lombok.Data;

@Data
public class ClassificationExtendParam {
    private String userAgent;
}

// Stand-in for Page of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.entity.pageSetting;

import lombok.Data;

@Data
public class Page {
    private String pageUid;
    private Integer size;
}

// Stand-in for Page of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.entity.pageSetting;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.base.entity.base.BaseEntity;

@Data
@EqualsAndHashCode(callSuper = true)
public class Page extends BaseEntity {
    private String pageUid;
    private Integer size;
}

package com.zalmevel.ebuilder.coms.dev.base.entity;

import lombok.Data;

/** HrmEmpGroupResVO */
@Data
public class HrmEmpGroupResVO {
}

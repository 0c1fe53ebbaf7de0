package com.zalmevel.ebuilder.coms.ei.handler;

import lombok.Data;

/** Chart */
@Data
public class Chart {
}

// Stand-in for PrintWebAdvancedDto of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain.web;

import lombok.Data;

@Data
public class PrintWebAdvancedDto {
    private Long targetId;
    private Long dataId;
}

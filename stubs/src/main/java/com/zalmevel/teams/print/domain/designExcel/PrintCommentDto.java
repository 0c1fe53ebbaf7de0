// Stand-in for PrintCommentDto of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.print.domain.designExcel;

import lombok.Data;

@Data
public class PrintCommentDto {
    private Long dataId;
    private Integer pageNo;
    private Integer pageSize;
}

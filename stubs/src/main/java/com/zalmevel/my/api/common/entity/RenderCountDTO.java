// Stand-in for the personal-workspace server's counts (marked, watched, waiting, delayed items) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.common.entity;

import lombok.Data;

@Data
public class RenderCountDTO {
    private long tag;
    private long watch;
    private long wait;
    private long delayed;
}

// Stand-in for BatchWatchDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.watch.entity;

import lombok.Data;

@Data
public class BatchWatchDTO {
}

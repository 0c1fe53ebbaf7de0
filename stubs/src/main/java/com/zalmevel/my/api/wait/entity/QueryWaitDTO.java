// Stand-in for QueryWaitDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.entity;

import lombok.Data;

@Data
public class QueryWaitDTO {
}

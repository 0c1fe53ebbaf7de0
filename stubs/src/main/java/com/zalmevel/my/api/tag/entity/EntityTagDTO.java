// Stand-in for EntityTagDTO of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.tag.entity;

import lombok.Data;

@Data
public class EntityTagDTO {
}

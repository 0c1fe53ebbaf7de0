package com.zalmevel.ebuilder.designer.api.rest.dto;

import lombok.Data;

/** ComponentDto */
@Data
public class ComponentDto {
}

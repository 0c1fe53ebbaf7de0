package com.zalmevel.ebuilder.designer.api.rest.dto;

import lombok.Data;

/** ExportDto */
@Data
public class ExportDto {
}

package com.zalmevel.ebuilder.form.base.dto;

import lombok.Data;

@Data
public class ZipFileDto {
}

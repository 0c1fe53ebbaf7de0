package com.zalmevel.ebuilder.common.installer.utils;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class ImportPermissionUtil {
}

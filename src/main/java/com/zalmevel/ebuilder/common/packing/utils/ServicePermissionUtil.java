package com.zalmevel.ebuilder.common.packing.utils;

import org.springframework.stereotype.Component;

import lombok.Data;

@Data
@Component
public class ServicePermissionUtil {
}

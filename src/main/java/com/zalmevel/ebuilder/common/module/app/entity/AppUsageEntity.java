package com.zalmevel.ebuilder.common.module.app.entity;

import lombok.Data;

@Data
public class AppUsageEntity {
}

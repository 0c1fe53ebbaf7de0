package com.zalmevel.ebuilder.coms.dev.base.entity;

import lombok.Data;

/** OptionEntity */
@Data
public class OptionEntity {
}

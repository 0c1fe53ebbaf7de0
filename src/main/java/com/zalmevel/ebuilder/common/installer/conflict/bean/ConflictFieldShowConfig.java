package com.zalmevel.ebuilder.common.installer.conflict.bean;

import lombok.Data;

@Data
public class ConflictFieldShowConfig {
}

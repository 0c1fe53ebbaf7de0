package com.zalmevel.ebuilder.form.common.entity.physicaltable;

import lombok.Data;

@Data
public class PhysicalData {
}

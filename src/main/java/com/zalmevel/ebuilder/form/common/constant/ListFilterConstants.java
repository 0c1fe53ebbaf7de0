package com.zalmevel.ebuilder.form.common.constant;

import lombok.Data;

@Data
public class ListFilterConstants {
}

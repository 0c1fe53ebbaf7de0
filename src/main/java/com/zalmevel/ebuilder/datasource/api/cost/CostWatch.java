package com.zalmevel.ebuilder.datasource.api.cost;

import lombok.Data;

@Data
public class CostWatch {
}

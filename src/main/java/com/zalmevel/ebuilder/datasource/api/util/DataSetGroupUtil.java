package com.zalmevel.ebuilder.datasource.api.util;

import lombok.Data;

@Data
public class DataSetGroupUtil {
}

package com.zalmevel.ebuilder.datasource.api.ex;

import lombok.Data;

@Data
public class DSException {
}

package com.zalmevel.ebuilder.datasource.api.util.ebform;

import lombok.Data;

@Data
public class EbFormCheckTableType {
}

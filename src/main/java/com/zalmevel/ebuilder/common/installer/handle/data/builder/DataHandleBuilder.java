package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import lombok.Data;

@Data
public class DataHandleBuilder {
}

package com.zalmevel.ebuilder.common.installer.handle.context;

import lombok.Data;

@Data
public class EbPostRowInstallerServiceContext {
}

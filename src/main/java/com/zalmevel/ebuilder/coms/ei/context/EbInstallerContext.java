package com.zalmevel.ebuilder.coms.ei.context;

import lombok.Data;

/** EbInstallerContext */
@Data
public class EbInstallerContext {
}

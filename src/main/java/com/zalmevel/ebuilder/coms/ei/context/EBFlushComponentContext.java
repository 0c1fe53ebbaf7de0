package com.zalmevel.ebuilder.coms.ei.context;

import lombok.Data;

/** EBFlushComponentContext */
@Data
public class EBFlushComponentContext {
}

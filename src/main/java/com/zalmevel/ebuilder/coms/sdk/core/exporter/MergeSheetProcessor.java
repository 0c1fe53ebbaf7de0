package com.zalmevel.ebuilder.coms.sdk.core.exporter;

import lombok.Data;

/** MergeSheetProcessor */
@Data
public class MergeSheetProcessor {
}

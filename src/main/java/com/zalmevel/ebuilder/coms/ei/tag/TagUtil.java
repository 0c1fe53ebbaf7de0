package com.zalmevel.ebuilder.coms.ei.tag;

import lombok.Data;

/** TagUtil */
@Data
public class TagUtil {
}

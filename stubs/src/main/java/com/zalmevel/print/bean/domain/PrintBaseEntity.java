// Stand-in for PrintBaseEntity of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain;

import java.util.HashMap;

/** Data of one printed record: values (or nested records) by field id. */
public class PrintBaseEntity extends HashMap<String, Object> {
}

// Stand-in for PrintBaseEntity of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.domain;

public class PrintBaseEntity {
    public void putAll(PrintBaseEntity arg0) {
        
    }
}

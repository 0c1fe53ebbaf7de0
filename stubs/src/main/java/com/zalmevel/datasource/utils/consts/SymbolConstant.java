// Stand-in for the data-source server's utilities (not in this repository); members as the data-source part calls them.
package com.zalmevel.datasource.utils.consts;

public class SymbolConstant {
    public static final String ENTER = "\n";
}

// Stand-in for DocOptType of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external.entity;

public class DocOptType {
    public static final String view = "view";
    public static final String download = "download";
}

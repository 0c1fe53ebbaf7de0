// Stand-in for DocOptType of the platform MyBatis library (document rights) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external.entity;

public enum DocOptType {
    view, download, edit, print
}

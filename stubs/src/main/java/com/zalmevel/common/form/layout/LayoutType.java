// Stand-in for LayoutType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

public enum LayoutType {
    pc, mobile
}

// Stand-in for ComponentKeyAndType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder.existfield;

public class ComponentKeyAndType {
    public static final String Ebuilder = "Ebuilder";
}

// Stand-in for ComponentKeyAndType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder.existfield;

public enum ComponentKeyAndType {
    Ebuilder("Ebuilder");

    private final String componentKey;

    ComponentKeyAndType(String componentKey) {
        this.componentKey = componentKey;
    }

    public String getComponentKey() {
        return componentKey;
    }
}

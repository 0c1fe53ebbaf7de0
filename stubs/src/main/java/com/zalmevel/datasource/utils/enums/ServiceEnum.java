// Stand-in for the data-source server's enum com.zalmevel.datasource.utils.enums.ServiceEnum (not in this
// repository): the modules whose own database a data source can reach, with their route (/sapi/{route}/...)
// and service name.
package com.zalmevel.datasource.utils.enums;

public enum ServiceEnum {
    EBUILDER_FORM("ebuilder/form", "weaver-ebuilder-form-service"),
    EBUILDER_APP("ebuilder/app", "weaver-ebuilder-app-service"),
    EBUILDER_DESIGNER("ebuilder/designer", "weaver-ebuilder-designer-service"),
    DATASOURCE("datasource", "weaver-datasource-service");

    private final String route;
    private final String serviceName;

    ServiceEnum(String route, String serviceName) {
        this.route = route;
        this.serviceName = serviceName;
    }

    public String getRoute() {
        return route;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** The entry whose name, service name or route equals the text (any case); null if none. */
    public static ServiceEnum getServiceEnumWithString(String value) {
        for (ServiceEnum e : values()) {
            if (e.name().equalsIgnoreCase(value) || e.serviceName.equalsIgnoreCase(value) || e.route.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}

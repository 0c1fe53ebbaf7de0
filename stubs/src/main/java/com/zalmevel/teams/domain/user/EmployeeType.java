// Stand-in for EmployeeType of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.user;

public enum EmployeeType {
    inner, external;

    /** The name of the type ("inner", "external"). */
    public String getName() {
        return name();
    }
}

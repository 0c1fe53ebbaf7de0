// Stand-in for the platform's teams domain model: the application modules a module admin can be set for.
package com.zalmevel.teams.domain;

public enum AppModuleType {
    ebuilder
}

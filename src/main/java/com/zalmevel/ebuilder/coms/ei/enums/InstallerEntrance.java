package com.zalmevel.ebuilder.coms.ei.enums;

/** Where an import (installation) was started. */
public enum InstallerEntrance {
    /**
     * The four places an import can start from; there is no other value.
     */
    APPLICATION, PAGETMPL, PAGE, COMPONENT
}

// Stand-in for AppDetachManager of the platform common library (common.authority) (not in this repository); members as the parts use them.
package com.zalmevel.common.authority.service;

public class AppDetachManager {
    public boolean isDisableAll(String arg0, Long arg1) {
        return false;
    }
}

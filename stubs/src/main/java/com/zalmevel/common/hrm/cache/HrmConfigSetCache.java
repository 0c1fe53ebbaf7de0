// Stand-in for HrmConfigSetCache of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache;

public class HrmConfigSetCache {
    public boolean masterSlaveAccount(String arg0) {
        return false;
    }
    public boolean isSubcompanySupport(String arg0) {
        return false;
    }
    public boolean isSeclevelSupport(String arg0) {
        return false;
    }
}

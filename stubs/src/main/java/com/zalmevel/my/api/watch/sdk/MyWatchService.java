// Stand-in for MyWatchService of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.watch.sdk;

public interface MyWatchService {
    boolean isHaveWatchAuthority(Long employeeId, String tenantKey, String module);
}

// Stand-in for FreshAppInfoService of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.histroy.service;

import com.zalmevel.publishkit.entity.AppFreshRecord;

public interface FreshAppInfoService {
    void saveAppFreshDetail(AppFreshRecord dto, String detail);
    boolean isStopTask(AppFreshRecord dto);
}

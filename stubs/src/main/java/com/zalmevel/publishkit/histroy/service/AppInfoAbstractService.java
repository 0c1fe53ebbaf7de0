// Stand-in for AppInfoAbstractService of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.histroy.service;

import com.zalmevel.publishkit.entity.AppFreshRecord;

public abstract class AppInfoAbstractService {
    public AppFreshRecord freshAppId(AppFreshRecord dto) {
        return dto;
    }
    public AppFreshRecord checkFreshAppId(AppFreshRecord dto) {
        return dto;
    }
}

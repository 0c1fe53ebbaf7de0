// Stand-in for AppInfoAbstractService of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.histroy.service;

import com.zalmevel.publishkit.entity.AppFreshRecord;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public abstract class AppInfoAbstractService {
    public AppFreshRecord freshAppId(AppFreshRecord dto) {
        return dto;
    }
    public AppFreshRecord checkFreshAppId(AppFreshRecord dto) {
        return dto;
    }
}

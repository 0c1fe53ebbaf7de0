// Stand-in for AppInfoAbstractService of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.histroy.service;

public abstract class AppInfoAbstractService {
}

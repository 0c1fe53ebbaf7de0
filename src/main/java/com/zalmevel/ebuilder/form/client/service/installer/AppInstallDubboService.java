/*
 * Declares a lookup returning the page ids for an application id.
 */
package com.zalmevel.ebuilder.form.client.service.installer;

import java.util.List;

public interface AppInstallDubboService {

    // 根据应用id获取创建好的页面
    List<Long> getPageIdByAppId(Long appId);

}

/*
 * Declares how avatar panel data is fetched as a key-to-value map for a given page id.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import java.util.Map;

/**
 * 头像组件(AvatarPanel)Service
 */
public interface AvatarService {
    Map<String, Object> getData(Long pageId);
}

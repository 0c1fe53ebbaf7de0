/*
 * Rewrites file references in an app's icon and cover settings so they use new file ids;
 * convertConfig does nothing. convertAppIcon handles icon_path and, for manual covers, cover_path
 * the same way: it parses the stored JSON, passes its path through convertUrl, and writes the JSON
 * back. Each of the two settings has its own try block, so a failure in one leaves that setting as
 * it was and does not stop the other.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.ebuilder.common.installer.service.DesignerConvertService;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("designerConvertBeforePost")
@Deprecated
public class DesignerConvertBeforePost implements DesignerConvertService {

    /**
     * Empty body, so the designer, form and report maps come back exactly as they were passed in.
     */
    @Override
    public void convertConfig(Map<String, Map<Object, Object>> designerMap,
                              Map<String, Map<Object, Object>> formMap,
                              Map<String, Map<Object, Object>> reportMap, String eteamsId, String tenantKey,
                              Map imgIdMap) {

    }

    @Override
    public void convertAppIcon(Map<String, Object> app,Map<Object, Object> fileIdMap) {
        try {
            String iconPath = Util.null2String(app.get("icon_path"));
            // If parsing yields no map, the get below throws and the catch leaves icon_path as
            // stored.
            Map<String, Object> iconMap = (Map<String, Object>) JSONUtil.parse(iconPath, Map.class);
            String path = Util.null2String(iconMap.get("path"));
            iconMap.put("path", convertUrl(path, fileIdMap));
            app.put("icon_path", JSONUtil.stringify(iconMap));
        } catch (Exception e) {
            // leave the icon unchanged if it cannot be converted
        }

        try {
            String coverType = Util.null2String(app.get("cover_type"));
            // Only manual covers hold a file reference, so other cover types are never rewritten.
            if ("manual".equals(coverType)) {
                String coverPath = Util.null2String(app.get("cover_path"));
                Map<String, Object> pathMap = (Map<String, Object>) JSONUtil.parse(coverPath, Map.class);
                String path = Util.null2String(pathMap.get("path"));
                pathMap.put("path", convertUrl(path, fileIdMap));
                app.put("cover_path", JSONUtil.stringify(pathMap));
            }
        } catch (Exception e) {
            // leave the cover unchanged if it cannot be converted
        }

    }

    private String convertUrl(String url, Map<Object, Object> fileMap) {
        // Only a numeric path is treated as a file id, and it is looked up as a String key. For
        // example "123" with map {"123":"abc"} becomes "abc", while a non-numeric path or an id
        // with no non-empty mapping is returned unchanged.
        if (NumberUtil.isNumber(url)) {
            String newUrl = Util.null2String(fileMap.get(url));
            if (Util.isNotEmpty(newUrl)) {
                url = newUrl;
            }
        }
        return url;
    }

}

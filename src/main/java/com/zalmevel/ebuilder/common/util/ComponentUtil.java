/*
 * Classifies page component type names as chart or navigation components. It also answers two
 * small lookups: the config key of a navigation component and the app id of a dataset.
 */
package com.zalmevel.ebuilder.common.util;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ComponentUtil {
    /**
     * Matching is exact and case-sensitive, so a null or unknown type is neither a chart nor a
     * navigation component.
     */
    private static List<String> charts = Arrays.asList("DigitalPanel","Bar", "BarStack","HBar", "HBarStack", "Contrast",
            "Pie", "Circular", "Line", "Area", "MapBubble","Funnel","Gauge","Bubble","PictorialBar","Nightingale","Sankey",
            "Treemap", "Radar", "Scatter", "Bullet","WordCloud","Facet", "HeatMap");
    private static List<String> navigationComponents = Arrays.asList("NavPanel", "NavMenu", "NavBar", "TabBar");

    public static boolean isChartComponent(String type) {
        if (charts.contains(type))
            return true;
        return false;
    }

    public static boolean isNavigationComponent(String type) {
        if (navigationComponents.contains(type))
            return true;
        return false;
    }

    // 获取导航组件配置名称
    public static String getNavigationItemName(String type) {
        // NavPanel maps to menuConfig and TabBar maps to items. NavMenu, NavBar and any other
        // value, including null, fall back to navMenus.
        String navigationItemName = "navMenus";
        if ("NavPanel".equals(type)) {
            navigationItemName = "menuConfig";
        } else if ("TabBar".equals(type)) {
            navigationItemName = "items";
        }
        return navigationItemName;
    }

    /**
     * 获取数据集关联的应用ID
     * @param dataset
     * @return
     */
    public static String getAppIdFromDataset(Map<String, Object> dataset) {
        // The dataset map must not be null. Example: with appId empty, type "form" and groupId
        // "g1", the result is "g1". For any other type, the empty appId is returned.
        String groupId = Util.null2String(dataset.get("groupId"));
        String appId = Util.null2String(dataset.get("appId"));
        if (Util.isEmpty(appId) && SourceType.FORM.name().equalsIgnoreCase(Util.null2String(dataset.get("type")))) {
            appId = groupId;
        }
        return appId;
    }

}

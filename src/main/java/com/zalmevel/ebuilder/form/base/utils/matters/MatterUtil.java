/*
 * Trims the layout of a material-table detail to the layout ids that a card detail parameter
 * includes or excludes. It also marks every field collapsible and read-only when the scene is
 * PRINT. Both public methods change the passed MatterDetail in place. The mobile layout is treated
 * as a list of groups, each identified by the id of its first layout. The desktop layout is read
 * as the layouts of the first group only.
 */
package com.zalmevel.ebuilder.form.base.utils.matters;

import com.zalmevel.common.component.entity.form.CustomCardDetailFormParam;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.form.base.entity.matters.MatterDetail;
import com.zalmevel.ebuilder.form.data.dataenum.SceneEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatterUtil {

    /**
     * 事项中心调用：定制化物料表详情
     */
    public static MatterDetail customMatterDetail(MatterDetail matterDetail, CustomCardDetailFormParam customCardDetailFormParam, boolean isMobile) {
        // A null detail or null parameter returns the detail untouched. If both id lists are null
        // or empty, nothing is filtered.
        if (matterDetail != null && customCardDetailFormParam != null) {
            List<String> excludeLayouts = customCardDetailFormParam.getExcludeLayout();
            List<String> includeLayouts = customCardDetailFormParam.getIncludeLayout();
            if ((excludeLayouts != null && excludeLayouts.size() != 0) || (includeLayouts != null && includeLayouts.size() != 0)) {
                List<List<WeaFormLayout>> tmpWeaFormLayouts = new ArrayList<>();
                List<WeaFormLayout> tmpWeaFormLayout = new ArrayList<>();
                if (isMobile) {
                    List<List<WeaFormLayout>> layouts = matterDetail.getLayout();
                    layouts.forEach(layout -> {
                        // When both lists are non-empty, the include list wins and the exclude
                        // list is ignored.
                        if (includeLayouts != null && includeLayouts.size() != 0) {//根据包含id
                            includeLayouts.forEach(includeLayout -> {
                                // Each group must hold at least one layout, because get(0)
                                // supplies its id. A group is added once per matching include id,
                                // so the includes [a, a] add group a twice.
                                if (layout.get(0).getId().equals(includeLayout)) {
                                    tmpWeaFormLayouts.add(layout);
                                }
                            });
                        } else if (excludeLayouts != null && excludeLayouts.size() != 0) {//根据排除id
                            if (!excludeLayouts.contains(layout.get(0).getId())) {
                                tmpWeaFormLayouts.add(layout);
                            }
                        }
                    });
                    // The layout is replaced even if no group matched, which leaves an empty list.
                    matterDetail.setLayout(tmpWeaFormLayouts);
                } else {
                    // Only the first group is kept: any further groups are dropped when the single
                    // filtered group is set below.
                    List<WeaFormLayout> layouts = matterDetail.getLayout().get(0);
                    if (includeLayouts != null && includeLayouts.size() != 0) {//根据包含id
                        // Include ids drive the outer loop, so the result follows their order.
                        // With includes [b, a] and layouts [a, b, c], the result is [b, a].
                        includeLayouts.forEach(includeLayout -> {
                            layouts.forEach(layout -> {
                                if (layout.getId().equals(includeLayout)) {
                                    tmpWeaFormLayout.add(layout);
                                }
                            });
                        });
                    } else if (excludeLayouts != null && excludeLayouts.size() != 0) {//根据排除id
                        layouts.forEach(layout -> {
                            if (!excludeLayouts.contains(layout.getId())) {
                                tmpWeaFormLayout.add(layout);
                            }
                        });
                    }
                    // The filtered layouts are wrapped back into a single group, which may be
                    // empty.
                    tmpWeaFormLayouts.add(tmpWeaFormLayout);
                    matterDetail.setLayout(tmpWeaFormLayouts);
                }
            }
        }
        return matterDetail;
    }

    /**
     * 根据场景处理物料表详情
     * @param matterDetail 物料表详情
     * @param sceneEnum 场景
     */
    public static void handleMatterDetailFromScene(MatterDetail matterDetail, SceneEnum sceneEnum) {
        if(Util.isNotEmpty(sceneEnum)) {
            switch (sceneEnum) {
                case PRINT:
                    // 处理items，所有字段默认折叠，不可编辑
                    handleItemsFromScene(matterDetail);
                    break;
                default:break;
            }
        }
    }

    /**
     * Every item and its otherParams map must be non-null. Any existing SHOW_GROUP_ID value is
     * overwritten with COLLAPSIBLE.
     */
    private static void handleItemsFromScene(MatterDetail matterDetail) {
        Map<String, WeaFormItem> items = matterDetail.getItems();
        for(String key :items.keySet()){
            WeaFormItem item = items.get(key);
            Map<String, Object> otherParams = item.getOtherParams();
            otherParams.put(MatterDetail.SHOW_GROUP_ID, MatterDetail.COLLAPSIBLE);
            item.setReadOnly(true);
        }
    }
}

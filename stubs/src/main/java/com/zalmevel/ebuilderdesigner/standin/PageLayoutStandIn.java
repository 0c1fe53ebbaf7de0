// Stand-in for the designer server's page layouts (FormPageLayoutRest), which is not in this repository: the layouts a
// view's designer page is made with (initByPage) are kept in memory by page, read back whole, by terminal or by
// component, copied to another page (its components under new ids) and deleted. The other members answer as the
// Default fallback does (nothing).
package com.zalmevel.ebuilderdesigner.standin;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.api.rest.impl.DefaultFormPageLayoutRest;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class PageLayoutStandIn extends DefaultFormPageLayoutRest {

    private final Map<Long, List<PageLayoutEntity>> pages = new ConcurrentHashMap<>();

    @Override
    public WeaResult<PageLayoutEntity> initByPage(PageLayoutEntity pageLayout) {
        pages.computeIfAbsent(pageLayout.getPageId(), id -> new ArrayList<>()).add(pageLayout);
        return WeaResult.success(pageLayout);
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> initByPage(List<PageLayoutEntity> pageLayouts) {
        pageLayouts.forEach(this::initByPage);
        return WeaResult.success(pageLayouts);
    }

    @Override
    public WeaResult<List<PageLayoutEntity>> getLayoutByPageId(Long pageId) {
        return WeaResult.success(new ArrayList<>(layouts(pageId)));
    }

    @Override
    public WeaResult<PageLayoutEntity> getLayoutByPageId(Long pageId, TerminalType terminalType) {
        return WeaResult.success(layouts(pageId).stream()
                .filter(layout -> layout.getTerminalType() == terminalType).findFirst().orElse(null));
    }

    @Override
    public WeaResult<LayoutComponentEntity> getComponentById(Long pageId, String compId) {
        return WeaResult.success(layouts(pageId).stream().flatMap(layout -> layout.getComps().stream())
                .filter(comp -> Objects.equals(comp.getId(), compId)).findFirst().orElse(null));
    }

    @Override
    public WeaResult<Boolean> copyByPage(Long pageId, Long targetId) {
        List<PageLayoutEntity> source = pages.get(pageId);
        if (source == null) {
            return WeaResult.success(false);
        }
        List<PageLayoutEntity> copies = JSON.parseArray(JSON.toJSONString(source), PageLayoutEntity.class);
        Map<String, String> newIds = new HashMap<>();
        copies.forEach(layout -> layout.getComps().forEach(comp -> newIds.put(comp.getId(), "c" + UUID.randomUUID().toString().replace("-", ""))));
        copies.forEach(layout -> {
            layout.setPageId(targetId);
            layout.getComps().forEach(comp -> {
                comp.setId(newIds.get(comp.getId()));
                comp.setRefCompId(newIds.getOrDefault(comp.getRefCompId(), comp.getRefCompId()));
            });
        });
        pages.put(targetId, copies);
        return WeaResult.success(true);
    }

    @Override
    public WeaResult<Boolean> deleteByPageId(Long pageId) {
        return WeaResult.success(pages.remove(pageId) != null);
    }

    /** The layouts kept for the page, none when it has none. */
    private List<PageLayoutEntity> layouts(Long pageId) {
        return pages.getOrDefault(pageId, new ArrayList<>());
    }
}

/*
 * After an export has read its tables, passes each row of the layout component table to the
 * handler whose component type matches the row's type. The handler adds the resources that the
 * parsed config refers to into the context's image id list, and records the row's app links into
 * one shared link record. Only that record's custom link ids are copied back into the context.
 * Returns false when there are no component rows and true otherwise.
 */
package com.zalmevel.ebuilder.coms.ei.packing;

import com.zalmevel.ebuilder.common.packing.common.annotation.HandlePackingBean;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.dto.EbAppLinkDto;
import com.zalmevel.ebuilder.coms.ei.enums.ExportTable;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;
import com.zalmevel.ebuilder.coms.ei.util.ComsHandlerUtil;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Packing hook of the page designer for app exports (ietype "ebuilder"): after the tables are read, each exported
 * layout component goes to the export-import handler of its type, which adds the files its config refers to and the
 * links to other apps its events open.
 */
@Service
@HandlePackingBean(module = "ebuilder")
public class LayoutComponentPackingHandleServiceImpl implements EbPackingHandleService {

    @Override
    @SuppressWarnings("unchecked")
    public boolean postHandle(EbPostPackingServiceContext context) {
        Map<String, List<Map<String, Object>>> dataMap = context.getDataMap();
        // A null data map or a missing or empty component table counts as no rows, so the method
        // returns false and leaves the context as it was.
        List<Map<String, Object>> components = dataMap == null ? null : dataMap.get(ExportTable.EBDD_LAYOUT_COMPONENT.getTable());
        if (components == null || components.isEmpty()) {
            return false;
        }
        // The handlers and the final addAll append to these lists, so empty ones are created here
        // when the context has none.
        if (context.getImgIds() == null) {
            context.setImgIds(new ArrayList<>());
        }
        if (context.getCustomLinkIds() == null) {
            context.setCustomLinkIds(new ArrayList<>());
        }
        EbAppLinkDto linkDto = new EbAppLinkDto();
        linkDto.setAppId(Util.getLongValue(context.getExportId()));
        for (Map<String, Object> component : components) {
            AbstractComponentHandler handler = ComsHandlerUtil.getHandler(Util.null2String(component.get("type")));
            String config = Util.null2String(component.get("config"));
            // Rows without a matching handler or with an empty config are skipped.
            if (handler == null || config.isEmpty()) {
                continue;
            }
            // Resources are found from the parsed config, while links are read from the whole raw
            // row.
            handler.findResourceByExport(JSONUtil.parse(config, Map.class), context.getImgIds());
            handler.fillEbAppLinkDtoByExport(component, linkDto, context.getServiceName());
        }
        // The custom link ids of all components are gathered in the one link record and appended
        // to the context once, after the loop.
        context.getCustomLinkIds().addAll(linkDto.getCustomLinkIds());
        return true;
    }
}

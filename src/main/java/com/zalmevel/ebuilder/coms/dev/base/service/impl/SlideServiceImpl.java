/*
 * Prepares a slide component's config for the shared list service. handelConfig puts the picture,
 * title, description and link field settings into a "field" list, and both getData overloads pass
 * the result to ListService.getData. The first overload loads the config by page and component id
 * and forwards conditionComIds. The second takes a config map from the caller and passes null for
 * them.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.ebuilder.coms.dev.base.service.ListService;
import com.zalmevel.ebuilder.coms.dev.base.service.SlideService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SlideServiceImpl extends BaseServiceImpl implements SlideService{

    private static final Logger logger = LoggerFactory.getLogger(SlideServiceImpl.class);
    /**
     * These are the config keys read for slide fields; their order sets the order of entries in
     * the built field list.
     */
    private String [] showField = new String[]{"picField","titleField","describeField","linkField"};

    @Autowired
    private ListService listService;

    @Override
    public Map<String, Object> getData(Long pageId, String compId, int pageNo, int pageSize, String filterFields, String pageFilter, String conditionComIds,String permissionType){
        Map<String, Object> componentConfig = handelConfig(getComponentConfig(pageId, compId));

        return listService.getData(componentConfig, pageNo, pageSize, filterFields, pageFilter, conditionComIds,permissionType);
    }
    @Override
    public Map<String, Object> getData(Map<String, Object> configMap, int pageNo, int pageSize, String filterFields, String pageFilter,String permissionType){

        return listService.getData(handelConfig(configMap), pageNo, pageSize, filterFields, pageFilter, null,permissionType);
    }

    /**
     * 将前端配置传过来的字段，变为ListService需要的传参；
     */
    private Map<String, Object> handelConfig(Map<String, Object> componentConfig){
        // The config map passed in is changed in place and returned.
        List<Object> fieldList=new ArrayList<>();
        for (String field:showField) {
            // A setting is kept only if it is a map whose id is not DEFAULT, compared without
            // case; each such map must carry an id, since its toString is called.
            if (componentConfig.get(field)!=null&& componentConfig.get(field) instanceof Map
                && !"DEFAULT".equalsIgnoreCase(((Map)componentConfig.get(field)).get("id").toString())) {
                fieldList.add(componentConfig.get(field));
            }
        }
        // Example: if picField has a real id and titleField has id "default", field becomes a list
        // holding only the picField map; when nothing qualifies, any existing field entry is left
        // as it was.
        if (fieldList.size()!=0) {
            componentConfig.put("field", fieldList);
        }
        return componentConfig;
    }
}

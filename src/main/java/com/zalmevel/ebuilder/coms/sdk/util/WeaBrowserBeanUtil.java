/*
 * Builds a WeaBrowserBean for a component field. FieldUtils produces the base bean from the field
 * map, and the component type then adds its own settings. An empty field, or a null result from
 * FieldUtils, falls back to a bean with empty strings and the requested multi-select flag.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class WeaBrowserBeanUtil {

    public static WeaBrowserBean buildWeaBrowserBean(String compType, boolean multiSelect, Map<String, Object> field){
        if(Util.isEmpty(field)){
            return new WeaBrowserBean("", "", multiSelect);
        }

        WeaBrowserBean weaBrowserBean = FieldUtils.getWeaBrowserBean(compType, multiSelect, Optional.ofNullable(field).orElse(Collections.emptyMap()));
        if(weaBrowserBean == null){
            weaBrowserBean = new WeaBrowserBean("", "", multiSelect);
        }

        // Only FormComponent is matched ignoring case, and the other types must match exactly. The
        // dialog titles come from SystemEnv.getHtmlLabelName, given a label id and default text.
        if("FormComponent".equalsIgnoreCase(compType)){
            weaBrowserBean.setBrowserDialogProps(new HashMap<String, String>(){{
                put("title", SystemEnv.getHtmlLabelName(35534L, "关联表单数据"));
            }});
        } else if("AttendComponent".equals(compType)){
            weaBrowserBean.setBrowserDialogProps(new HashMap<String, String>(){{
                put("title", SystemEnv.getHtmlLabelName(109675L, "关联考勤"));
            }});
        } else if("DataSource".equals(compType)){
            weaBrowserBean.setBrowserDialogProps(new HashMap<String, String>(){{
                put("title", SystemEnv.getHtmlLabelName(55058L, "数据源"));
            }});
        } else if("my".equals(compType)){
            // The my type searches by content, turns off advanced search and gives the
            // quick-search input an empty suffix.
            weaBrowserBean.setQuickSearchName("content");
            weaBrowserBean.setHasAdvanceSearch(false);

            Map<String, String> map1 = new HashMap<>();
            map1.put("suffix", "");

            Map<String, Map<String, String>> map2 = new HashMap<>();
            map2.put("quickSearchInputProps", map1);

            weaBrowserBean.setBrowserSearchAdvancedProps(map2);
        } else if("FileComponent".equals(compType) || "ImageComponent".equals(compType)){
            // File and image fields use the doc module with type document, and multiple is set
            // again from multiSelect.
            weaBrowserBean.setModule("doc");
            weaBrowserBean.setType("document");
            weaBrowserBean.setMultiple(multiSelect);
        }

        return weaBrowserBean;
    }

}

/*
 * Contract for a field type's browser settings, with defaults that build a WeaBrowserBean from the
 * config found for the implementation's component key; physical and vform tables reuse that
 * generic path unless an implementation overrides them.
 */
package com.zalmevel.ebuilder.form.fieldinterface;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.util.FreeFormUtil;
import com.zalmevel.ebuilder.form.fieldinterface.bean.BrowserBean;

/**
 * 自定义浏览框,一种的表单的不同数据源类型有的时候要区别出来
 */
public interface IFieldSerivce4Browser {

    /**
     * Drives the default config lookup; the fallback in FieldManager returns null here.
     */
    public String getComponentKey();

    /**
     * 通用实现,按组件标识查找浏览框配置
     */
    default WeaBrowserBean getWeaBrowserBean4list(BrowserBean browserBean) {
        // Of the BrowserBean only multiSelect is read; module and type both come from this config.
        BrowserFieldTypeConfig browserFieldTypeConfig = FreeFormUtil.findBrowserFieldTypeConfig(getComponentKey());
        boolean multiSelect = browserBean.isMultiSelect();
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean(browserFieldTypeConfig.getModule(),
                browserFieldTypeConfig.getType(), multiSelect);
        return weaBrowserBean;
    }

    /**
     * 物理表单,默认不进行区分
     */
    default WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean browserBean) {
        return getWeaBrowserBean4list(browserBean);

    }

    /**
     * vform,默认不进行区分
     */
    default WeaBrowserBean getVFormWeaBrowserBean4list(BrowserBean browserBean) {
        return getWeaBrowserBean4list(browserBean);

    }
}

/*
 * Serves the image field under the key from ComponentKeyAndDesc. It hands list display to the file
 * component service and returns null for resource-usage data.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.file;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.FileComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 图片控件服务
 *
 */
@Component("fieldServiceImpl4ImageComponent")
public class ImageComponentFieldServiceImpl extends AbsMultiSelectFieldService {
    private static final String componentKey = ComponentKeyAndDesc.ImageComponent.getComponentKey();
    @Autowired
    private FileComponentFieldServiceImpl fileComponentFieldService;

    @Override
    public String getComponentKey() {
        return componentKey;
    }

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        // Image columns are rendered by the general file component's logic, so a change there also
        // changes image output.
        return fileComponentFieldService.getListDisplayDatas(listDisplayDataBean);

    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        // Callers receive null rather than an empty map for this field type.
        return null ;
    }

}

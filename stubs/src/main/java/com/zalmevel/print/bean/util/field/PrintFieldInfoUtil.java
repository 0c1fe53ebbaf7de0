// Stand-in for PrintFieldInfoUtil of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.bean.util.field;

import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.print.bean.domain.PrintBaseEntity;
import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import java.util.ArrayList;
import java.util.List;

/** Form fields and form data as the print templates take them. */
public class PrintFieldInfoUtil {
    private static Object read(Object bean, String... paths) {
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        for (String p : paths) {
            if (w.isReadableProperty(p)) {
                Object v = w.getPropertyValue(p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Each field as (id, title); the title is the field's title, else its name. */
    public static List<PrintFieldInfo> listFormFieldToPrintFieldInfo(List<FormField> fields) {
        List<PrintFieldInfo> list = new ArrayList<>();
        if (fields != null) {
            for (FormField f : fields) {
                Object title = read(f, "title", "name");
                list.add(new PrintFieldInfo(String.valueOf(f.getId()), title == null ? null : String.valueOf(title)));
            }
        }
        return list;
    }

    /** The values of the details grouped by record: record id -> (field id -> value). */
    public static PrintBaseEntity formDataDetailGroup(List<FormDataDetail> details) {
        PrintBaseEntity result = new PrintBaseEntity();
        if (details == null) {
            return result;
        }
        for (FormDataDetail d : details) {
            Object dataId = read(d, "formData.id", "formDataId");
            Object fieldId = read(d, "formField.id", "fieldId");
            if (dataId == null || fieldId == null) {
                continue;
            }
            PrintBaseEntity values = (PrintBaseEntity) result.computeIfAbsent(String.valueOf(dataId), k -> new PrintBaseEntity());
            values.put(String.valueOf(fieldId), read(d, "content", "dataText"));
        }
        return result;
    }
}

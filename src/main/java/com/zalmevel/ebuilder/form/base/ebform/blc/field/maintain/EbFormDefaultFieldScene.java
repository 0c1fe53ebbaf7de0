/*
 * Supplies a fixed starter set of four form fields for the editable view: a text, a number, a date
 * and a select field. The set is built fresh on each call, so callers can change it freely. Titles
 * and option names come from SystemEnv.getHtmlLabelName with a label id and a default text. No
 * field gets an id, so EbFormFieldManager.saveFormField would treat all four as new and generate
 * their ids and column names.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormFieldOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认字段场景
 */
public class EbFormDefaultFieldScene {
    public static List<EbFormField> getEditableViewScene() {
        List<EbFormField> result = new ArrayList<EbFormField>();
        // 文本组件(名称)
        EbFormField mc = new EbFormField();
        mc.setComponentKey("Text");
        mc.setTitle(SystemEnv.getHtmlLabelName(53866L, "名称"));
        // 数字组件(数量)
        EbFormField sl = new EbFormField();
        sl.setComponentKey("Number");
        sl.setTitle(SystemEnv.getHtmlLabelName(122355L, "数量"));
        // 日期组件(日期)
        EbFormField rq = new EbFormField();
        rq.setComponentKey("Date");
        rq.setTitle(SystemEnv.getHtmlLabelName(56255L, "日期"));
        // 选择组件(状态)
        EbFormField zt = new EbFormField();
        zt.setComponentKey("Select");
        zt.setTitle(SystemEnv.getHtmlLabelName(53910L, "状态"));
        // 默认三个选项
        List<EbFormFieldOption> fieldOptions = new ArrayList<>();
        EbFormFieldOption fieldOption1 = new EbFormFieldOption();
        fieldOption1.setName(SystemEnv.getHtmlLabelName(54336L, "选项") + "1");
        fieldOption1.setValueKey("0");
        fieldOption1.setBackgroundColorStyleConfig("#FFBD4F");
        EbFormFieldOption fieldOption2 = new EbFormFieldOption();
        fieldOption2.setName(SystemEnv.getHtmlLabelName(54336L, "选项") + "2");
        fieldOption2.setValueKey("1");
        fieldOption2.setBackgroundColorStyleConfig("#B1AFAF");
        EbFormFieldOption fieldOption3 = new EbFormFieldOption();
        fieldOption3.setName(SystemEnv.getHtmlLabelName(54336L, "选项") + "3");
        fieldOption3.setValueKey("2");
        fieldOption3.setBackgroundColorStyleConfig("#388AE8");
        fieldOptions.add(fieldOption1);
        fieldOptions.add(fieldOption2);
        fieldOptions.add(fieldOption3);
        zt.setFieldOptions(fieldOptions);
        // 添加默认字段
        result.add(mc);
        result.add(sl);
        result.add(rq);
        result.add(zt);
        return result;
    }
}

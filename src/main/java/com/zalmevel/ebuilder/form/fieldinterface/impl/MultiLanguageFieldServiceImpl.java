/*
 * Turns multi-language label ids stored in field values into their text, and strips HTML from
 * exports of rich-text fields. getListDisplayDatas sends all non-empty values as long ids to
 * formDataMultiLangSetService in one batch. It then maps each value back, keeping the original
 * value when no label is found. The physical variants delegate to the form variants, while the
 * virtual-form variants return the stored values without any lookup. The export methods remove
 * tags with jsoup only when the field config's contentType equals RICHTEXT, ignoring case.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.data.FormDataMultiLangSetService;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsFieldSerivice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 多语言
 *
 */
@Component("fieldServiceImpl4MultiLanguage")
public class MultiLanguageFieldServiceImpl extends AbsFieldSerivice {

	/**
	 * Used only by getContentType to log config parse failures.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MultiLanguageFieldServiceImpl.class);

    @Autowired
    private FormDataMultiLangSetService formDataMultiLangSetService;

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.MultiLanguage.getComponentKey();
    }

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        // When every value is empty, the input is returned untouched and the service is not
        // called.
        if (Util.isEmpty(fieldValues) || fieldValues.stream().allMatch(Util::isEmpty)) {
            return fieldValues;
        }
        // Empty values are left out of the lookup; they are passed through as they are in the loop
        // below.
        List<Long> ids = fieldValues.stream().filter(Util::isNotEmpty).map(Util::getLongValue).collect(Collectors.toList());
        List<FormDataMultiLangSet> formDataMultiLangSets = formDataMultiLangSetService
                .listFormDataMultiLangSetByLableIds(ids, true, listDisplayDataBean.getUser());
        Map<Long, String> labelMap = Util.toMap(formDataMultiLangSets, FormDataMultiLangSet::getLabelId, FormDataMultiLangSet::getValue);
        List<String> result = new ArrayList<String>();
        for (String fieldValue : fieldValues) {
            if (Util.isNotEmpty(fieldValue)) {
                // For example, "123" with label text "Hello" becomes "Hello". "999" with no stored
                // label stays "999".
                result.add(labelMap.getOrDefault(Util.getLongValue(fieldValue), fieldValue));
            } else {
                result.add(fieldValue);
            }

        }

        return result;
    }

	@Override
	public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
		// Physical tables resolve labels exactly as form tables do.
		return this.getListDisplayDatas(listDisplayDataBean);
	}

	@Override
	public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
		// Virtual-form values are shown as stored, with no label translation.
		List<String> fieldValues = listDisplayDataBean.getFieldValues();
		return fieldValues;
	}

	@Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        // Labels are resolved first, so tag stripping works on the translated text.
        List<String> listDisplayDatas = this.getListDisplayDatas(listDisplayDataBean);
        boolean richText = checkRichText(listDisplayDataBean.getField());
        if (richText) {
            return batchRemoveHtmlTag(listDisplayDatas);
        }
        return listDisplayDatas;
    }

	@Override
	public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
		return this.getExpDatas(listDisplayDataBean);
	}

	@Override
	public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
		List<String> listDisplayDatas = this.getVformListDisplayDatas(listDisplayDataBean);
		boolean richText = checkRichText(listDisplayDataBean.getField());
		if (richText) {
			return batchRemoveHtmlTag(listDisplayDatas);
		}
		return listDisplayDatas;
	}

	/**
     * 批量去除html标签
     */
    public static List<String> batchRemoveHtmlTag(List<String> textValues) {
        if (Util.isEmpty(textValues)) {
            return textValues;
        }
        // Any exception returns the original list, so one failing value leaves the whole list
        // unstripped.
        try {
            List<String> resultValues = new ArrayList<>(textValues.size());
            for (int i = 0; i < textValues.size(); i++) {
                resultValues.add(removeHtmlTag(textValues.get(i)));
            }
            return resultValues;
        } catch (Exception e) {
            return textValues;
        }
    }

    /**
     * 去除html标签
     */
    public static String removeHtmlTag(String textValue) {
        if (Util.isEmpty(textValue)) {
            return textValue;
        }
        // Safelist.none() keeps only the text and drops every tag. Newlines are first rewritten as
        // the &nbsp; entity.
        String resultStr = Jsoup.clean(textValue.replace("\n", "&nbsp;"), Safelist.none());
        // clean escapes entities in its output. For example, "<p>a &amp; b</p>" comes out of clean
        // as "a &amp; b", and unescape turns it into "a & b".
        resultStr = Entities.unescape(resultStr);
        if (Util.isNotEmpty(resultStr)) {
            resultStr = resultStr.replaceAll("&nbsp;", "\n");
        }
        return resultStr;
    }

    /**
     * 是否是富文本字段 , 判断contentType是否属于RICHTEXT
     */
    public static boolean checkRichText(IField field) {
        return Util.equalsIgnoreCase(getContentType(field), "RICHTEXT");
    }

    /**
     * 获取字段配置中的内容类型(contentType)
     */
    public static String getContentType(IField field) {
        if (field != null) {
            try {
                // config is used, with otherProperties as the fallback when config is empty. A
                // parse error or missing JSON is caught, logged and answered with "", so the field
                // counts as not rich text.
                String configStr = Util.emptyOr(field.getConfig(), field.getOtherProperties());
                return JSONObject.parseObject(configStr).getString("contentType");
            } catch (Exception e) {
                logger.error("获取富文本字段导出数据异常", e);
                return "";
            }
        }
        return "";
    }
}

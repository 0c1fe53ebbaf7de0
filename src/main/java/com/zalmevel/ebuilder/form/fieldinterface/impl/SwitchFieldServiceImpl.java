/*
 * Maps stored switch values to display labels for list display and export, and builds the option
 * lists a switch field offers in front-end data sources and search forms. Every instance method
 * gets its labels from getSwitchOptions, which reads the field's configured options through
 * FieldOptionUtils, keyed by each option's valueKey. If no options are found, it falls back to a
 * fixed pair: "0" for the 关闭 label and "1" for the 开启 label. The deprecated static overloads build
 * that same fixed pair directly, without looking up any field. Methods not overridden here inherit
 * the pass-through behaviour of AbsFieldSerivice.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleOption;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsFieldSerivice;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 开关组件
 */
@Component("fieldServiceImpl4Switch")
public class SwitchFieldServiceImpl extends AbsFieldSerivice {

    private static final Logger logger = LoggerFactory.getLogger(SwitchFieldServiceImpl.class);
    /**
     * Source of the field's configured options; it is used only through getFieldOptions.
     */
    @Autowired
    FieldOptionUtils fieldOptionUtils;

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.Switch.getComponentKey();
    }

    /**
     * The inherited getPhysicalListDisplayDatas and getPhysicalBrowserDisplayDatas both end up
     * calling this method, so they also return the raw stored values.
     */
    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        // 开关传什么实体类就返回什么
        return fieldValues;
    }

    /**
     * The super call reaches the base getPhysicalListDisplayDatas, which calls back into this
     * class's getListDisplayDatas and so returns the raw values.
     */
    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getPhysicalListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        boolean avatar = listDisplayDataBean.isAvatar();
        // For avatar display the base method returns the raw values without any label lookup.
        if (avatar) {
            return super.getVformListDisplayDatas(listDisplayDataBean);
        }
        // hasNoGroup is false here, so the list holds only real switch options and no empty-value
        // entry.
        List<Map<String, Object>> optionList = buildOptions(false, listDisplayDataBean.getFieldId(), listDisplayDataBean.getUser());
        // Builds a value-to-name lookup; if two options share a value, the merge function keeps
        // the first one seen.
        Map<String, String> map = optionList.stream().collect(Collectors.toMap(k -> Util.null2String(k.get("value")), v -> Util.null2String(v.get("name")), (pre, cur) -> pre));
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> result = new ArrayList<>();
        for (String fieldValue : fieldValues) {
            String name = map.get(fieldValue);
            // Values without a configured name fall back to fixed labels. For example, "1" gets
            // the 开启 label, while "0", "" or any other unmatched value gets the 关闭 label.
            if(Util.isEmpty(name)){
                name =
                    "1".equals(fieldValue) ? SystemEnv.getHtmlLabelName(190167L, "开启") :
                        SystemEnv.getHtmlLabelName(190168L, "关闭");
            }
            result.add(name);
        }
        return result;
    }

    @Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> result = new ArrayList<>();
        // The options are fetched once per call and reused for every value in the list.
        Map<String, String> switchOptions = getSwitchOptions(listDisplayDataBean.getFieldId(), listDisplayDataBean.getUser());
        for (String fieldValue : fieldValues) {
            // 处理值为空的情况
            if (Util.isEmpty(fieldValue)) {
                // An empty value is exported with the label stored under key "0".
                result.add(switchOptions.get("0"));
            } else {
                // A value that is not among the keys adds null to the result. For example, with
                // configured keys "Y" and "N", a value "1" exports as null.
                result.add(switchOptions.get(fieldValue));
            }
        }
        return result;
    }

    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
        // Physical export reuses the label mapping above instead of the base class's raw-value
        // path.
        return getExpDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
        // The base implementations below return raw values or pass the data straight through; no
        // switch labels are applied.
        return super.getVformExpDatas(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getPhysicalResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        return super.getPhysicalMindDatas(bean);
    }

    @Override
    public Object getVFormMindDatas(MindBean bean) {
        return super.getVFormMindDatas(bean);
    }

    /**
     * 构造获取数据源的前端选项(旧)
     */
    @Deprecated
    public static List<Map<String, Object>> buildOptions(boolean hasNoGroup) {
        // The options come out in a fixed order: the optional no-group entry, then "0", then "1".
        // The labels are fixed and no field configuration is read.
        List<Map<String, Object>> options = new ArrayList<>();
        // 未分组选项放最前
        if (hasNoGroup) {
            options.add(MapUtil.constructMap(
                "name", SystemEnv.getHtmlLabelName(190700L, "未分组"),
                "value", ""
            ));
        }
        options.add(MapUtil.constructMap(
            "name", SystemEnv.getHtmlLabelName(190168L, "关闭"),
            "value", "0"
        ));
        options.add(MapUtil.constructMap(
            "name", SystemEnv.getHtmlLabelName(190167L, "开启"),
            "value", "1"
        ));
        return options;
    }

    /**
     * 构造获取数据源的前端选项(新)
     */
    public List<Map<String, Object>> buildOptions(boolean hasNoGroup, Long fieldId, SimpleEmployee user) {
        List<Map<String, Object>> options = new ArrayList<>();
        // 未分组选项放最前
        if (hasNoGroup) {
            // The no-group entry carries an empty valueKey as well as an empty value.
            options.add(MapUtil.constructMap(
                    "name", SystemEnv.getHtmlLabelName(190700L, "未分组"),
                    "value", "",
                    "valueKey", ""
            ));
        }

        // The options are added in the HashMap's iteration order, which is not tied to insertion
        // order.
        Map<String, String> switchOptions = getSwitchOptions(fieldId, user);
        for (Map.Entry<String, String> fieldOption : switchOptions.entrySet()) {
            // Both value and valueKey are set to the option's valueKey.
            options.add(MapUtil.constructMap(
                    "name", fieldOption.getValue(),
                    "value", fieldOption.getKey(),
                    "valueKey", fieldOption.getKey()
            ));
        }
        return options;
    }

    /**
     * 构造高级搜索选项(旧)
     *
     * @param hasAll 是否需要全部选项
     */
    @Deprecated
    public static List<WeaSearchConditionOption> buildWeaSearchOptions(boolean hasAll) {
        List<WeaSearchConditionOption> options = new ArrayList<>();
        // option3 is always created, but it is added only when hasAll is true; its empty id stands
        // for "all".
        WeaSearchConditionOption option3 = new WeaSearchConditionOption();
        if (hasAll) {
            option3.setId("");
            option3.setContent(SystemEnv.getHtmlLabelName(189890L, "全部"));
            options.add(option3);
        }

        // Here "1" is listed before "0", which is the reverse of the deprecated buildOptions.
        WeaSearchConditionOption option = new WeaSearchConditionOption();
        option.setId("1");
        option.setContent(SystemEnv.getHtmlLabelName(190167L, "开启"));
        options.add(option);

        WeaSearchConditionOption option2 = new WeaSearchConditionOption();
        option2.setId("0");
        option2.setContent(SystemEnv.getHtmlLabelName(190168L, "关闭"));
        options.add(option2);
        return options;
    }

    /**
     * 构造高级搜索选项(新)
     *
     * @param hasAll 是否需要全部选项
     */
    public List<WeaSearchConditionOption> buildWeaSearchOptions(boolean hasAll, Long fieldId, SimpleEmployee user) {
        List<WeaSearchConditionOption> options = new ArrayList<>();
        WeaSearchConditionOption option3 = new WeaSearchConditionOption();
        if (hasAll) {
            option3.setId("");
            option3.setContent(SystemEnv.getHtmlLabelName(189890L, "全部"));
            options.add(option3);
        }

        Map<String, String> switchOptions = getSwitchOptions(fieldId, user);
        // The entries follow the HashMap's iteration order, as in buildOptions.
        for (Map.Entry<String, String> switchOption : switchOptions.entrySet()) {
            WeaSearchConditionOption option = new WeaSearchConditionOption();
            option.setId(switchOption.getKey());
            option.setContent(switchOption.getValue());
            options.add(option);
        }
        return options;
    }

    /**
     * 构造高级搜索选项
     *
     * @param hasAll 是否需要全部选项
     */
    @Deprecated
    public static List<SimpleOption> buildSimpleOptions(boolean hasAll) {
        List<SimpleOption> options = new ArrayList<>();
        if (hasAll) {
            // The "all" item gets a name but no id, unlike the search option above, which sets an
            // empty id.
            SimpleOption allItem = new SimpleOption();
            allItem.setName(SystemEnv.getHtmlLabelName(189890L, "全部"));
            options.add(allItem);
        }

        SimpleOption openItem = new SimpleOption();
        openItem.setId("1");
        openItem.setName(SystemEnv.getHtmlLabelName(190167L, "开启"));
        options.add(openItem);

        SimpleOption closeItem = new SimpleOption();
        closeItem.setId("0");
        closeItem.setName(SystemEnv.getHtmlLabelName(190168L, "关闭"));
        options.add(closeItem);

        return options;
    }


    /**
     * 构造高级搜索选项
     *
     * @param hasAll 是否需要全部选项
     */
    public List<SimpleOption> buildSimpleOptions(boolean hasAll, Long fieldId, SimpleEmployee user) {
        List<SimpleOption> options = new ArrayList<>();
        if (hasAll) {
            SimpleOption allItem = new SimpleOption();
            allItem.setName(SystemEnv.getHtmlLabelName(189890L, "全部"));
            options.add(allItem);
        }

        // Each configured option becomes one SimpleOption, with its valueKey as the id and its
        // name as the label.
        Map<String, String> switchOptions = getSwitchOptions(fieldId, user);
        for (Map.Entry<String, String> switchOption : switchOptions.entrySet()) {
            SimpleOption openItem = new SimpleOption();
            openItem.setId(switchOption.getKey());
            openItem.setName(switchOption.getValue());
            options.add(openItem);
        }
        return options;
    }

    /**
     * Returns a map from valueKey to option name. This map is the single source of labels for the
     * instance methods above.
     */
    public Map<String, String> getSwitchOptions(Long fieldId, SimpleEmployee user) {
        Map<String, String> options = new HashMap<>();
        List<FieldOption> fieldOptions = getFieldOptions(fieldId, user);
        if (Util.isNotEmpty(fieldOptions)) {
            for (FieldOption fieldOption : fieldOptions) {
                // If two options share a valueKey, the one that comes later in the list overwrites
                // the earlier one.
                options.put(fieldOption.getValueKey(), fieldOption.getName());
            }
        } else {
            // The default pair is used when the lookup yields no options, including when
            // getFieldOptions returned null after a failure.
            options.put("0", SystemEnv.getHtmlLabelName(190168L, "关闭"));
            options.put("1", SystemEnv.getHtmlLabelName(190167L, "开启"));
        }
        return options;
    }

    @Nullable
    private List<FieldOption> getFieldOptions(Long fieldId, SimpleEmployee user) {
        // Returns null if the lookup throws; the exception is logged and not rethrown, so callers
        // must handle a null result.
        List<FieldOption> fieldOptions = null;
        try {
            fieldOptions = fieldOptionUtils.getByFieldId(fieldId, user);
        } catch (Exception e) {
            logger.error("switch option get exception:", e);
        }
        return fieldOptions;
    }
}

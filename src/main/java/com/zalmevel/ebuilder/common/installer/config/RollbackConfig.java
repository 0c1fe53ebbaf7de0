/*
 * Holds a deprecated rollback setting made of a delete type value and a semicolon-separated list
 * of field=value pairs. generatorOtherField tests whether the id-generator rule appears anywhere
 * in that list. insertRollFieldValue parses each pair into a case-insensitive map, replacing the
 * literal null with an empty string and the generator rule with a freshly generated id.
 */
package com.zalmevel.ebuilder.common.installer.config;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 回退配置
 *
 */
@Deprecated
public class RollbackConfig implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 2901913618285683602L;
    /**
     * 其他字段，以";"分割,值使用=携带
     */
    private String insertRollOtherField;
    private String deleteTypeValue;


    public void setDeleteTypeValue(String deleteTypeValue) {
        this.deleteTypeValue = deleteTypeValue;
    }

    public String getDeleteTypeValue() {
        return this.deleteTypeValue;
    }

    /**
     * 获取 insertRollOtherField
     *
     * @return insertRollOtherField insertRollOtherField
     */
    public String getInsertRollOtherField() {
        return insertRollOtherField;
    }

    /**
     * 设置 insertRollOtherField
     *
     * @param insertRollOtherField insertRollOtherField
     */
    public void setInsertRollOtherField(String insertRollOtherField) {
        this.insertRollOtherField = insertRollOtherField;
    }

    /**
     * 是否生成自动生成的单据id
     *
     * @return {@code Boolean}
     *
     */
    public Boolean generatorOtherField() {
        // Runs a case-insensitive substring match over the whole string, so the rule text also
        // counts when it appears inside a field name. insertRollFieldValue only compares values.
        return Util.null2String(insertRollOtherField).toLowerCase()
                .contains(EbInstallerIdRuleEnum.IDGENERATOR.getRule().toLowerCase());
    }

    /**
     * 回退需要插入的字段和值 fn=abc;fn2=null
     *
     * @return {@code Map<String, Object>}
     *
     */
    public Map<String, Object> insertRollFieldValue() {
        // Keys are case-insensitive, so "FN=a;fn=b" leaves a single entry holding "b", because a
        // later pair overwrites an earlier one.
        Map<String, Object> result = new CaseInsensitiveMap();
        // A null or blank setting returns an empty map.
        if (StringUtils.isNotBlank(this.insertRollOtherField)) {
            Arrays.stream(this.insertRollOtherField.split(";")).forEach(item -> {
                // Only pairs that split into exactly two parts are kept. "a=b=c" gives three
                // parts, and "fn=" gives one because split drops trailing empty strings, so both
                // are skipped.
                String[] split = item.split("=");
                if (split.length == 2 && Objects.nonNull(split[1])) {
                    String fieldName = split[0];
                    // The value is trimmed but the field name is not, so "fn =x" is stored under
                    // the key "fn ".
                    String value = split[1].trim();
                    if ("null".equalsIgnoreCase(value)) {
                        result.put(fieldName, "");
                    } else if (EbInstallerIdRuleEnum.IDGENERATOR.getRule().equalsIgnoreCase(value)) {
                        // Each call generates a new id, so two calls give the same field different
                        // values.
                        result.put(fieldName, IdGenerator.generate());
                    } else {
                        result.put(fieldName, value);
                    }
                }
            });
        }
        return result;
    }
}

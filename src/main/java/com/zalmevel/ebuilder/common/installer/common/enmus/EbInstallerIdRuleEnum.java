/*
 * Names the primary-key generation rules an installer can be configured with and turns a rule
 * string into a constant and into a regular expression for matching ids. getRegexByIdRule relies
 * on getRule, so an unknown rule makes both throw.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * id生成规则枚举.
 */
public enum EbInstallerIdRuleEnum {

    /** 默认正数 */
    IDGENERATOR("idgenerator"),
    /** 小于零的主键id */
    NEGATIVE_IDGENERATOR("negative_idgenerator"),
    /** uuid */
    EBUILDER_UUID("ebuilder_uuid"),
    /** 租户key */
    TENANT_KEY("tenant_key"),
    /** 仅处理多迁问题*/
    MULTIPROCESS_ONLY("multiprocess_only"),
    /** 不处理多迁问题*/
    MULTIPROCESS_NO_IMPORT("multiprocess_import"),
    /** 保持同步表 */
    KEEP_SYNC_TABLE("keep_sync_table"),
    /** 不处理 */
    NO_HANDLE("no_handle"),
    /** 新uuid */
    EBUILDER_UUID_43("ebuilder_uuid_43"),
    /** 正数或负数主键 */
    POSITIVE_OR_NEGATIVE("positive_or_negative");

    private final String rule;

    /**
     * Alternation of digit runs of 19, 18, 16, 15 or 13 digits. MULTI_PARSE_RULE_LIST repeats it,
     * dropping the longest length at each step down to 13 digits alone, five patterns in all.
     */
    public static final String DEFAULT_RULE = "[0-9]{19}|[0-9]{18}|[0-9]{16}|[0-9]{15}|[0-9]{13}";

    public static final List<String> MULTI_PARSE_RULE_LIST = Arrays.asList(DEFAULT_RULE,"[0-9]{18}|[0-9]{16}|[0-9]{15}|[0-9]{13}",
            "[0-9]{16}|[0-9]{15}|[0-9]{13}","[0-9]{15}|[0-9]{13}","[0-9]{13}");

    EbInstallerIdRuleEnum(String rule) {
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }

    public static EbInstallerIdRuleEnum getRule(String rule) {
        if (StringUtils.isBlank(rule)) {
            return IDGENERATOR;
        }
        // Matching ignores case, so Negative_IdGenerator resolves to NEGATIVE_IDGENERATOR.
        for (EbInstallerIdRuleEnum ebInstallerIdRuleEnum : EbInstallerIdRuleEnum.values()) {
            if (ebInstallerIdRuleEnum.getRule().equalsIgnoreCase(rule)) {
                return ebInstallerIdRuleEnum;
            }
        }
        // 以multiprocess_only或$开头的规则按默认规则处理
        if (StringUtils.startsWithAny(rule.toLowerCase(), MULTIPROCESS_ONLY.getRule(),"$")) {
            return IDGENERATOR;
        }
        // Example: multiprocess_only_x and $abc fall to IDGENERATOR above, while abc ends here.
        throw new RuntimeException("unknown id generate rule:" + rule);
    }

    /**
     * @param idRule 主键生成方法
     * @return 当前组件id字段的正则表达式
     */
    public static String getRegexByIdRule(String idRule){
        EbInstallerIdRuleEnum idRuleEnum = getRule(idRule);
        switch (idRuleEnum){
            case NEGATIVE_IDGENERATOR:
                return "-[0-9]{19}|-[0-9]{18}";
            case EBUILDER_UUID:
                return "[a-z0-9]{32}";
            // Covers every other rule, EBUILDER_UUID_43 and POSITIVE_OR_NEGATIVE included, and
            // also blank rules, which getRule maps to IDGENERATOR.
            default:
                return DEFAULT_RULE;
        }
    }
}

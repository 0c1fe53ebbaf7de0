package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import org.springframework.stereotype.Component;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Special rules of export configs (id extraction rules, encrypted fields, follow-up configs, base-table sub
 * records). This program's export configs carry no such rules: every check answers "none".
 */
@Component
public class EiConfigHandleUtils {

    /** Primary keys of the records that are sub-records of a base table (kept, not regenerated): none. */
    public static Set<String> baseTableSubRecordPkList(ExportConfig exportConfig, String ietype, List<Map<String, Object>> records) {
        // A new mutable set on each call, so a caller may add to it without affecting other calls.
        return new HashSet<>();
    }

    /** Table -> (column -> parse rule) of the columns with an encrypt/decrypt rule: none. */
    public static Map<String, Map<String, String>> supportSpecFieldRules(List<ExportConfig> configList) {
        // A new mutable map on each call; with no rules, no column of any table is handled as
        // encrypted.
        return new HashMap<>();
    }

    /** Checks that the id extraction rules of the tables are supported: every rule named is. */
    public static void supportExtractRules(Collection<String> extractRules, Map<?, ?> notPriGenColumnMap, Collection<String> tables) {
        // no extraction rule needs extra handling here
    }

    /** Configs that follow other configs (special follow-up handling): none. */
    public void supportSpecialFollowConfigHandle(List<ExportConfig> configList, EbuilderInstallerContext installerContext) {
        // no follow-up configs
    }
}

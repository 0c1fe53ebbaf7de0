package com.zalmevel.ebuilder.common.installer.common.sql;

import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;

import java.util.Map;

/**
 * The SQL mapping of the program's database: the mapping bean named after the configured database type
 * (setting ebuilder.installer.db-type, default mysql).
 */
public class SqlMapperWrapper {

    private SqlMapperWrapper() {
    }

    public static AbstractSqlMapping get() {
        String type = EbuilderSpringUtils.getApplicationContext().getEnvironment()
                .getProperty("ebuilder.installer.db-type", "mysql");
        Map<String, AbstractSqlMapping> mappings = EbuilderSpringUtils.getBeansOfType(AbstractSqlMapping.class);
        for (AbstractSqlMapping mapping : mappings.values()) {
            // Matching on getHandelType comes first and ignores case, so a db-type of "MySQL"
            // still finds a mapping that reports "mysql".
            if (type.equalsIgnoreCase(mapping.getHandelType())) {
                return mapping;
            }
        }
        // Fallback: a bean whose name equals the type exactly. This lookup is case-sensitive,
        // unlike the loop above.
        AbstractSqlMapping byName = mappings.get(type);
        if (byName == null) {
            throw new IllegalStateException("no SQL mapping for database type " + type);
        }
        return byName;
    }
}

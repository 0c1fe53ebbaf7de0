/*
 * Shared base for column rule handlers. suitable() picks, from every handler bean Spring injects,
 * the one whose own @Service name matches a rule string. handle() applies an import-type filter
 * and then delegates to the subclass's inheritedHandle(). A subclass's rule therefore runs only
 * when the column config's effect type is blank or equals the context's import type, ignoring
 * case.
 */
package com.zalmevel.ebuilder.common.installer.binding.handle.table.column;

import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import com.zalmevel.ebuilder.common.installer.binding.context.EiBindingTableHandleContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表绑定处理实现抽象类。主要抽出共用的逻辑
 */
public abstract class EiBindingColumnAbstractRuleHandle implements EiBindingColumnRuleHandle {

    /**
     * Spring fills this with every EiBindingColumnRuleHandle bean, this subclass instance
     * included, so any handler can act as the lookup point for the others.
     */
    @Autowired
    private List<EiBindingColumnRuleHandle> eiBindingColumnRuleHandleList;

    /**
     * @param columnRule 列的处理规则
     * @return EiBindingColumnRuleHandle 合适的列处理策略
     * @description 确认合适的EiBindingColumnRuleHandle实现。根据Service出入的名称和自定义的类型保持一致
     * @params [columnRule]
     */
    @Override
    public EiBindingColumnRuleHandle suitable(String columnRule) {
        // A blank rule gives null. Otherwise the first handler whose class carries @Service with a
        // value equal to the rule, ignoring case, is returned; for example "no_update" selects the
        // class annotated @Service("NO_UPDATE"). getDeclaredAnnotation reads only the runtime
        // class itself, so a class without its own @Service never matches. If two classes share a
        // name, list order decides. No match yields null.
        return StringUtils.isNotBlank(columnRule) ? Optional.ofNullable(eiBindingColumnRuleHandleList).orElse(new ArrayList<>())
                .stream()
                .filter(Objects::nonNull)
                .filter(e -> {
                    Service declaredAnnotation = e.getClass().getDeclaredAnnotation(Service.class);
                    return Objects.nonNull(declaredAnnotation) && StringUtils.equalsIgnoreCase(declaredAnnotation.value(), columnRule);
                })
                .findFirst().orElse(null) : null;
    }

    /**
     * @description 具体执行哪个列的操作实现交个子类实现
     * @params [eiBindingTableHandleContext]
     */
    protected abstract void inheritedHandle(EiBindingTableHandleContext eiBindingTableHandleContext);

    /**
     * @param eiBindingTableHandleContext eiBindingTableHandleContext
     * @return void
     * @description 实现公共的逻辑处理, 配置了生效类型且与导入类型不一致时不处理
     * @params [eiBindingTableHandleContext]
     */
    @Override
    public void handle(EiBindingTableHandleContext eiBindingTableHandleContext) {

        // The context and its install context and column config must be non-null, since their
        // getters are called without checks.
        EbuilderInstallerContext installerContext = eiBindingTableHandleContext.getInstallerContext();

        EiBindingColumnConfig eiBindingColumnConfig = eiBindingTableHandleContext.getEiBindingColumnConfig();

        String importType = installerContext.getImportType();

        String columnRuleEffectType = eiBindingColumnConfig.getColumnRuleEffectType();

        // Example: effect type "update" with import type "insert" returns without running the
        // rule. A blank effect type lets the rule run for every import type.
        if(StringUtils.isNotBlank(columnRuleEffectType) && !StringUtils.equalsIgnoreCase(importType, columnRuleEffectType)){
            return;
        }

        // 处理特殊逻辑
        inheritedHandle(eiBindingTableHandleContext);

    }

}

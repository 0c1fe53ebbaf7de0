/*
 * listBusinessModule ignores its module, custom parameters and employee, and returns a new list
 * holding only "ebuilder", so this service reports ebuilder as the sole business module whatever
 * the caller asks.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.zalmevel.common.form.metadata.module.FormModuleService;
import com.zalmevel.common.form.metadata.module.FormModuleServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("ebuilderform_formModuleService")
public class EbuilderFormFormModuleServiceImpl extends FormModuleServiceImpl implements FormModuleService {
    public List<String> listBusinessModule(String module, Map<String, Object> customParam, SimpleEmployee employee) {
        List<String> modules = new ArrayList<>();
        modules.add("ebuilder");
        return modules;
    }
}

/*
 * Registers a logging component bound to module "ebdf" and function "ebuilderform", adding nothing
 * to LoggerTemplate.
 */
package com.zalmevel.ebuilder.form.base.config;

import com.zalmevel.common.elog.annotation.LoggerTarget;
import com.zalmevel.common.elog.util.LoggerTemplate;

import org.springframework.stereotype.Component;

@LoggerTarget(module = "ebdf", function = "ebuilderform")
@Component
public class EbuilderLoggerTemplate extends LoggerTemplate {
    public EbuilderLoggerTemplate() {
    }
}

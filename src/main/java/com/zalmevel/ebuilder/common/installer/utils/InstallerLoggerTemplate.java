/*
 * Registers a LoggerTemplate bean named installerLoggerTemplate, which GeneralUtil injects for
 * sendLog.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.elog.util.LoggerTemplate;

import org.springframework.stereotype.Component;

@Component("installerLoggerTemplate")
public class InstallerLoggerTemplate extends LoggerTemplate {

}

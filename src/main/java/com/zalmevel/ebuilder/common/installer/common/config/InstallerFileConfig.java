package com.zalmevel.ebuilder.common.installer.common.config;

import com.zalmevel.ebuilder.common.installer.common.enmus.*;
import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.*;

/**
 * Files of import packages. Settings under ebuilder.installer.file.
 */
@Data
@Component
@ConfigurationProperties(prefix = "ebuilder.installer.file")
public class InstallerFileConfig {

    /** Work directory of import tasks. */

    private String tempDir = System.getProperty("java.io.tmpdir") + "/ebuilder-installer";
}

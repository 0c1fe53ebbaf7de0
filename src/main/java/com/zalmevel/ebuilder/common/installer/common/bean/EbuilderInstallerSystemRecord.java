/*
 * Lombok @Data pair of a task status text and its failure message.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.Data;

@Data
public class EbuilderInstallerSystemRecord {
    private String failMsg;

    private String taskStatus;
}

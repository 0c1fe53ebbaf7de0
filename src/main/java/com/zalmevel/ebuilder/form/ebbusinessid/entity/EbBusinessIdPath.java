/*
 * Holds an EbBusinessIdReason together with interface path, ip address, method name and service
 * name strings.
 */
package com.zalmevel.ebuilder.form.ebbusinessid.entity;

import lombok.Data;

@Data
public class EbBusinessIdPath {
    private EbBusinessIdReason reason;

    private String interfacePath;

    private String ipAddress;

    private String methodName;

    private String serviceName;
}

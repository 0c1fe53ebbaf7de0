/*
 * Bundles an app request, a list of menu-set requests and one view menu-set request into a single
 * object; Lombok's @Data generates its accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaAppRequest;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaMenuSetRequest;
import com.zalmevel.ebuilder.form.view.apprun.request.ViewTpaMenuSetRequest;

import java.util.List;

import lombok.Data;

@Data
public class SaveOrUpdateTpaMenuDTO {

    private EbuilderTpaAppRequest tpaAppRequest;

    private List<EbuilderTpaMenuSetRequest> tpaMenuSetRequests;

    private ViewTpaMenuSetRequest viewTpaMenuSetRequest;
}

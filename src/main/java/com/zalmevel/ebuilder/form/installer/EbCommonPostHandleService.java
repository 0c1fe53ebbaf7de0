/*
 * Contract for post-import processing: two hooks, each receiving the PostProcessContext of an
 * import run.
 */
package com.zalmevel.ebuilder.form.installer;

import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;

public interface EbCommonPostHandleService {

    public void postHandle(PostProcessContext postProcessContext);

    public void commonPostHandle(PostProcessContext postProcessContext);

}

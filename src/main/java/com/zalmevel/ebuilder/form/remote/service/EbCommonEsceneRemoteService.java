/*
 * Declares one call that saves scene form data from a parameter map for a given app and form ID.
 */
package com.zalmevel.ebuilder.form.remote.service;

import com.zalmevel.ebuilder.form.remote.entity.EbCommonEsceneDataSaveResultEntity;

import java.util.Map;

/**
 * 表单调场景专用
 *
 */
public interface EbCommonEsceneRemoteService {

    public EbCommonEsceneDataSaveResultEntity saveFormData(Map<String, Object> params, Long appId, Long formId);
}

package com.zalmevel.ebuilder.datasource.api.service;


/**
 * Module check; implemented by CheckServiceImpl.
 */
public interface CheckService {

    /**
     * The module arrives as a plain string; what counts as valid is decided by the implementation.
     */
    boolean isValidModule(String module);
}

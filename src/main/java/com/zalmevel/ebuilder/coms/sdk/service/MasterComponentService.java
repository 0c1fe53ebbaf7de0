package com.zalmevel.ebuilder.coms.sdk.service;

/** Master (template) components. */
public interface MasterComponentService {
}

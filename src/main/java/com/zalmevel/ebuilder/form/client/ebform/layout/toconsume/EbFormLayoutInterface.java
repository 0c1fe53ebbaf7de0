package com.zalmevel.ebuilder.form.client.ebform.layout.toconsume;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Layout right check that a module using form layouts provides (called over RPC).
 */
public interface EbFormLayoutInterface {

    /** Whether the user may use the layout described by the param. */
    Boolean checkRight(CheckLayoutRightParam param, SimpleEmployee user);
}

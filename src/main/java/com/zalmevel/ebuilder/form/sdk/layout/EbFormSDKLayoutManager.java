package com.zalmevel.ebuilder.form.sdk.layout;

import org.springframework.stereotype.Component;

/**
 * The form SDK's changes to form layouts.
 */
@Component
public class EbFormSDKLayoutManager {
}

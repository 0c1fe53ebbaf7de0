package com.zalmevel.ebuilder.form.client.ebform.layout.toconsume;

public interface EbFormLayoutInterface {
}

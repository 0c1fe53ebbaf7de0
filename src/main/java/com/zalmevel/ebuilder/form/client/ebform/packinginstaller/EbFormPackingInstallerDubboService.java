package com.zalmevel.ebuilder.form.client.ebform.packinginstaller;

public interface EbFormPackingInstallerDubboService {
}

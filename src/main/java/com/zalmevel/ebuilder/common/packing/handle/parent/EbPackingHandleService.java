package com.zalmevel.ebuilder.common.packing.handle.parent;


public interface EbPackingHandleService {
}

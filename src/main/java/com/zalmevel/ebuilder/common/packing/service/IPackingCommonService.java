package com.zalmevel.ebuilder.common.packing.service;


public interface IPackingCommonService {
}

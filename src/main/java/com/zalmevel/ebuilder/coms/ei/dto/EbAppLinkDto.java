package com.zalmevel.ebuilder.coms.ei.dto;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.packing.common.bean.IeDataSourceLink;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the components of an exported application refer to outside it: the datasets they read
 * (source links) and the ids of other applications their events open (custom links).
 */
@Data
public class EbAppLinkDto {

    /** The exported application. */
    private Long appId;

    /**
     * Both lists start empty rather than null, so callers can add to them directly.
     */
    private List<IeDataSourceLink> sourceLinks = new ArrayList<>();

    private List<IeLinkIdDTO> customLinkIds = new ArrayList<>();
}

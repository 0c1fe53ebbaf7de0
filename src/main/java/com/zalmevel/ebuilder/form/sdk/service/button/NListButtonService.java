package com.zalmevel.ebuilder.form.sdk.service.button;

import com.zalmevel.ebuilder.form.sdk.dto.ButtonListForEbListDto;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonListVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * NList按钮服务接口
 *
 */
public interface NListButtonService {

    /**
     * 获取NList按钮列表
     *
     * @param buttonListForNListDto
     * @param user
     * @return
     */
    List<NListButtonListVo> getNListButtonList(ButtonListForEbListDto buttonListForNListDto, SimpleEmployee user);
}

package com.zalmevel.ebuilder.form.base.service.field;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

/**
 * <p>
 * 建模服务类实现基类
 * </p>
 *
 */
@Deprecated
public class EbBaseServiceImpl<M extends BaseMapper<T>, T extends BaseEntity> extends ServiceImpl<M,T> implements EbBaseService<T> {


}

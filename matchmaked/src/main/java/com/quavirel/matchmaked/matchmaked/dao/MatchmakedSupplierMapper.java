package com.quavirel.matchmaked.matchmaked.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;

/**
 * <p>
 * 供货商 Mapper 接口
 * </p>
 *
 */
public interface MatchmakedSupplierMapper extends BaseMapper<MatchmakedSupplier> {

}

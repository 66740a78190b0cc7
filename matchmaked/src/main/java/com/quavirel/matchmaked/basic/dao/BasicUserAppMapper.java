package com.quavirel.matchmaked.basic.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.basic.bean.BasicUserApp;

/**
 * <p>
 * 用户应用关联 Mapper 接口
 * </p>
 *
 */
public interface BasicUserAppMapper extends BaseMapper<BasicUserApp> {

}

package com.quavirel.matchmaked.basic.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quavirel.matchmaked.basic.bean.BasicUser;

/**
 * <p>
 * 基础用户 Mapper 接口
 * </p>
 *
 */
public interface BasicUserMapper extends BaseMapper<BasicUser> {

}

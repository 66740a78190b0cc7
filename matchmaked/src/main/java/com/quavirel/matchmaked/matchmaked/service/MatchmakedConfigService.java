/*
 * Service contract for configuration rows. It looks rows up by a ConfigEnum key and returns the
 * admin users as BasicUser objects.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;

import java.util.List;

/**
 * <p>
 * 配置表 服务类
 * </p>
 *
 */
public interface MatchmakedConfigService extends IService<MatchmakedConfig> {

    MatchmakedConfig findByKey(ConfigEnum key);

    List<BasicUser> getAdminList();
}

/*
 * Reads configuration rows by key and turns the admin user id setting into user records.
 * getAdminList calls findByKey with the admin list key, splits the stored value on commas and
 * passes the parsed ids to the user service.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedConfigDao;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service("matchmakedConfigService")
public class MatchmakedConfigServiceImpl extends ServiceImpl<MatchmakedConfigDao, MatchmakedConfig>
        implements MatchmakedConfigService {

    @Autowired
    private BasicUserService userService;

    /**
     * 通过key获取数据
     *
     * @param config key
     * @return 配置信息
     */
    @Override
    public MatchmakedConfig findByKey(ConfigEnum config) {
        LambdaQueryWrapper<MatchmakedConfig> queryWrapper = new LambdaQueryWrapper<>();
        // The key stored in the table is the enum's getValue(), not its name.
        queryWrapper.eq(MatchmakedConfig::getConfigKey, config.getValue());
        List<MatchmakedConfig> list = list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        // When several rows share a key, the first row the query returns is used; no ordering is
        // set.
        return list.get(0);
    }

    @Override
    public List<BasicUser> getAdminList() {
        MatchmakedConfig config = findByKey(ConfigEnum.ADMIN_USERID_LIST);
        String value = config == null ? null : config.getValue();
        // A missing row or an empty value yields an empty list without calling the user service.
        if (StringUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // Each comma-separated part must be a plain integer: "3,7" gives [3, 7]. A part with a
        // space or an empty part, as in "3, 7" or "3,,7", makes parseInt throw
        // NumberFormatException.
        List<Integer> userIds = Stream.of(value.split(",")).map(x -> Integer.parseInt(x)).collect(Collectors.toList());

        return userService.findByIds(userIds);
    }
}

/*
 * Exposes demand-enrollment operations as a Dubbo service. Adding, paging and listing by demand go
 * straight to MatchmakedDemandEnrollService. Update is the one method with its own logic: it
 * merges the incoming DTO onto the stored record, saves it, and then sends a WeChat
 * official-account notice of the audit result.
 */
package com.quavirel.matchmaked.export.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.export.MatchmakedDemandEnrollServiceExport;
import com.quavirel.matchmaked.export.dto.MatchmakedDemandEnrollDTO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnrollExtend;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandEnrollService;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;

import java.util.List;

import me.chanjar.weixin.common.error.WxErrorException;

import org.apache.dubbo.config.annotation.Service;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Service
public class MatchmakedDemandEnrollServiceExportImpl implements MatchmakedDemandEnrollServiceExport {
    @Autowired
    private MatchmakedDemandEnrollService demandEnrollService;
    @Autowired
    private WechatMpMsgService wechatMpService;

    @Override
    public void add(MatchmakedDemandEnroll demandEnroll) {
        demandEnrollService.add(demandEnroll);
    }

    @Override
    public Page<MatchmakedDemandEnroll> findPage(MatchmakedDemandEnrollExtend demandEnroll) {
        return demandEnrollService.findPage(demandEnroll);
    }

    @Override
    public List<MatchmakedDemandEnroll> findListByDemandId(Integer demandId) {
        return demandEnrollService.findListByDemandId(demandId);
    }

    @Override
    public void update(MatchmakedDemandEnrollDTO params) {
        // The stored enrollment is loaded first so that fields the DTO does not carry keep their
        // stored values. If no row exists for the id, copyProperties receives a null target and
        // throws.
        MatchmakedDemandEnroll enroll = demandEnrollService.findById(params.getId());
        // Spring copies every readable DTO property onto the enrollment property of the same name,
        // so null values in the DTO are copied as well.
        BeanUtils.copyProperties(params, enroll);
        demandEnrollService.update(enroll);

        // 发送审核结果通知
        try {
            // The notice is sent only after the update. A WxErrorException is printed and not
            // rethrown, so a failed notice leaves the saved change in place and the call returns
            // normally.
            wechatMpService.sendNotifyAfterAudit(enroll);
        } catch (WxErrorException e) {
            e.printStackTrace();
        }

    }
}

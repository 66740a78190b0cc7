/*
 * Stores, searches and shapes demand and order records, and sells paid pinning ("stick") for
 * demands. findPage builds an optional-filter query and sorts by orderPriority and then
 * createTime. Each row goes through transformToVO, which copies fields and then adds counts,
 * publisher profile and per-viewer flags. Pinning runs stick, then canStick, then pay, then
 * addStickNum, against a shared counter kept as the STICK_NUM config string and capped by
 * STICK_MAX_NUM. cancleStick undoes this for each log returned by findUnvalidLog by resetting
 * orderPriority to 0 and decrementing the counter.
 */
package com.quavirel.matchmaked.matchmaked.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.binarywang.wxpay.bean.order.WxPayMpOrderResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.common.enums.DemandEnum;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.dao.MatchmakedDemandMapper;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedDemandReport;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedConfigService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandEnrollService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandReportService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedEvaluateService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedStickLogService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedDemandReportVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.util.SnUtil;
import com.quavirel.matchmaked.wechat.properties.WxPayProperties;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;
import com.joneying.web.util.IPUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

@Service
public class MatchmakedDemandServiceImpl extends ServiceImpl<MatchmakedDemandMapper, MatchmakedDemand> implements MatchmakedDemandService {

    /**
     * Config rows hold the stick price, the current stick count and the maximum as strings, which
     * are parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    @Autowired
    private MatchmakedConfigService configService;
    @Autowired
    private BasicUserService userService;
    @Resource
    private WxPayService wxPayService;
    @Autowired
    private MatchmakedStickLogService stickLogService;
    @Autowired
    private WxPayProperties wxPayProperties;
    @Autowired
    private WechatMpMsgService wechatMpService;
    @Autowired
    private MatchmakedDemandEnrollService demandEnrollService;
    @Autowired
    private MatchmakedCommentService commentService;
    @Autowired
    private MatchmakedEvaluateService evaluateService;
    @Autowired
    private MatchmakedCollectService collectService;
    @Autowired
    private MatchmakedDemandReportService demandReportService;

    @Override
    public void addPriority(Integer demandId) {
        // A priority of 1 puts the demand ahead of unpinned rows, because findPage orders by
        // orderPriority descending before createTime; an unknown id changes nothing.
        MatchmakedDemand demand = baseMapper.selectById(demandId);
        if (!Objects.isNull(demand)) {
            demand.setOrderPriority(1);
            demand.setUpdateTime(LocalDateTime.now());
            baseMapper.updateById(demand);
        }
    }

    @Override
    public void minusPriority(Integer demandId) {
        // This is the counterpart used by cancleStick, and it resets priority to 0 so the demand
        // falls back to plain createTime order; an unknown id changes nothing.
        MatchmakedDemand demand = baseMapper.selectById(demandId);
        if (!Objects.isNull(demand)) {
            demand.setOrderPriority(0);
            demand.setUpdateTime(LocalDateTime.now());
            baseMapper.updateById(demand);
        }
    }

    @Override
    public Page<MatchmakeDemandVo> findPage(MatchmakedDemandExtend demand) {
        // A clause is added only when its filter field passes ObjectUtils.isNotEmpty, so null or
        // empty-string fields add nothing. name, description and materialQuality use LIKE, the
        // other fields use equality, and both createTime bounds are inclusive.
        LambdaQueryWrapper<MatchmakedDemand> queryWrapper = new LambdaQueryWrapper<MatchmakedDemand>()
                .eq(ObjectUtils.isNotEmpty(demand.getUserId()), MatchmakedDemand::getUserId, demand.getUserId())
                .eq(ObjectUtils.isNotEmpty(demand.getType()), MatchmakedDemand::getType, demand.getType())
                .eq(ObjectUtils.isNotEmpty(demand.getOnline()), MatchmakedDemand::getOnline, demand.getOnline())
                .eq(ObjectUtils.isNotEmpty(demand.getStatus()), MatchmakedDemand::getStatus, demand.getStatus())
                .eq(ObjectUtils.isNotEmpty(demand.getRegionalRequirements()), MatchmakedDemand::getRegionalRequirements, demand.getRegionalRequirements())
                .eq(ObjectUtils.isNotEmpty(demand.getDemandType()), MatchmakedDemand::getDemandType, demand.getDemandType())
                .like(ObjectUtils.isNotEmpty(demand.getName()), MatchmakedDemand::getName, demand.getName())
                .like(ObjectUtils.isNotEmpty(demand.getDescription()), MatchmakedDemand::getDescription, demand.getDescription())
                .eq(ObjectUtils.isNotEmpty(demand.getPaymentMethod()), MatchmakedDemand::getPaymentMethod, demand.getPaymentMethod())
                .like(ObjectUtils.isNotEmpty(demand.getMaterialQuality()), MatchmakedDemand::getMaterialQuality, demand.getMaterialQuality())
                .ge(ObjectUtils.isNotEmpty(demand.getStartCreateTime()), MatchmakedDemand::getCreateTime, demand.getStartCreateTime())
                .le(ObjectUtils.isNotEmpty(demand.getEndCreateTime()), MatchmakedDemand::getCreateTime, demand.getEndCreateTime())
                .and(StringUtils.isNotEmpty(demand.getKeyword()), query -> {
                    // Wrapping the keyword in and(...) puts the OR in parentheses: keyword "steel"
                    // gives AND (name LIKE '%steel%' OR description LIKE '%steel%') and leaves the
                    // other filters strict.
                    query.like(MatchmakedDemand::getName, demand.getKeyword())
                            .or()
                            .like(MatchmakedDemand::getDescription, demand.getKeyword());
                })
                .orderByDesc(MatchmakedDemand::getOrderPriority, MatchmakedDemand::getCreateTime);
        //技术/擅长: 只按第一个模糊查询
        if (ArrayUtils.isNotEmpty(demand.getTechnology())) {
            // Only element 0 filters, so for ["welding","casting"] rows match when technology
            // contains "welding", whatever they hold for "casting".
            queryWrapper.like(MatchmakedDemand::getTechnology, demand.getTechnology()[0]);
        }

        Page<MatchmakedDemand> page = this.page(new Page<>(demand.getPageNum(), demand.getPageSize()), queryWrapper);

        List<MatchmakeDemandVo> vos = new ArrayList<>();
        for (MatchmakedDemand record : page.getRecords()) {
            // transformToVO runs several further queries per row (comments or evaluations,
            // reports, collects, the user, and flags for a logged-in viewer), so the query count
            // grows with page size.
            MatchmakeDemandVo vo = transformToVO(record);
            vos.add(vo);
        }
        return BaseVO.conversion(page, vos);
    }

    @Override
    public MatchmakeDemandVo transformToVO(MatchmakedDemand demand) {
        MatchmakeDemandVo vo = new MatchmakeDemandVo();
        // The copy must come before setValue, which reads id, demandType and userId from the VO.
        BeanUtils.copyProperties(demand, vo);
        setValue(vo);
        return vo;
    }

    private void setValue(MatchmakeDemandVo demandVo) {
        // 评论统计
        if (Objects.equals(DemandEnum.DEMAND.getValue(), demandVo.getDemandType())) {
            int commentCount = commentService.countByDemandId(demandVo.getId());
            demandVo.setCommentCount(commentCount);
            List<MatchmakedDemandReport> reportList = demandReportService.findByDemandId(demandVo.getId());
            List<MatchmakedDemandReportVO> reportVOS = new ArrayList<>();
            for (MatchmakedDemandReport matchmakedDemandReport : reportList) {
                MatchmakedDemandReportVO vo = new MatchmakedDemandReportVO();
                BeanUtils.copyProperties(matchmakedDemandReport, vo);
                reportVOS.add(vo);
            }
            demandVo.setReportInfoList(reportVOS);
        } else if (Objects.equals(DemandEnum.ORDER.getValue(), demandVo.getDemandType())) {
            int evaluateCount = evaluateService.countByDemandId(demandVo.getId());
            demandVo.setCommentCount(evaluateCount);
        }

        // 收藏统计
        int collectCount = collectService.countByTypeAndSourceId(demandVo.getDemandType(), demandVo.getId());
        demandVo.setCollectCount(collectCount);

        setUserInfo(demandVo);

        //当前用户是否已收藏
        if (MyContext.isLogin()) {
            boolean collectFlag = collectService.getDemandCollectFlag(demandVo.getDemandType(), demandVo.getId(), MyContext.userId());
            demandVo.setCollectFlag(collectFlag);

            // 订单才有的值
            if (Objects.equals(demandVo.getDemandType(), DemandEnum.ORDER.getValue())) {
                //是否报名
                boolean enrollFlag = demandEnrollService.getEnrollFlag(MyContext.userId(), demandVo.getId());
                demandVo.setEnroll(enrollFlag);
                //是否已经评价
                boolean evaluateFlag = evaluateService.getEvaluateFlag(demandVo.getId(), MyContext.userId());
                demandVo.setEvaluateFlag(evaluateFlag);
            }
        }
    }

    private void setUserInfo(MatchmakeDemandVo demandVo) {
        // The publisher's profile is copied onto the VO: the user's name becomes contactName and
        // the user's company becomes businessName.
        BasicUser user = userService.findById(demandVo.getUserId());
        demandVo.setNickname(user.getNickname());
        demandVo.setAvatarUrl(user.getAvatarUrl());
        demandVo.setContactName(user.getName());
        demandVo.setMobile(user.getMobile());
        demandVo.setBusinessName(user.getCompany());
        demandVo.setShortName(user.getShortName());
        demandVo.setLogoUrl(user.getLogoUrl());
    }

    @Override
    public MatchmakedDemand findById(Integer id) {
        return baseMapper.selectById(id);
    }

    @Override
    public void add(MatchmakedDemand demand) {
        // supplementInsert runs before save, so whatever it sets on the entity is written in the
        // same insert.
        EntityDateUtil.supplementInsert(demand);

        this.save(demand);
    }

    @Override
    public List<MatchmakedDemand> findByIds(List<Integer> ids) {
        // selectBatchIds returns only rows that exist, so ids that are not found are missing from
        // the result, not returned as nulls.
        return baseMapper.selectBatchIds(ids);
    }

    @Override
    public void delete(Integer id) {
        baseMapper.deleteById(id);
    }

    @Override
    @Transactional
    public synchronized Result stick(MatchmakedDemand demand, HttpServletRequest request) {
        // Orders, and demands whose stickFlag is null or false, return success without creating a
        // payment, because there is nothing to pin.
        if (Objects.equals(demand.getDemandType(), DemandEnum.ORDER.getValue())
                || Objects.isNull(demand.getStickFlag()) || !demand.getStickFlag()) {
            return R.ok();
        }

        if (!this.canStick()) {
            // Failure code "515" is returned when STICK_NUM has already reached STICK_MAX_NUM.
            return R.failure("515");
        }

        try {
            WxPayMpOrderResult orderResult = this.pay(demand, request);
            // The counter goes up as soon as the unified order is created, while the stick log
            // saved in pay still has status WX_UNPAID.
            addStickNum();
            return R.ok(orderResult);
        } catch (WxPayException e) {
            // The exception is caught, so without this the transaction would commit;
            // setRollbackOnly forces a rollback while the method still returns code "516".
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            e.printStackTrace();
            return R.failure("516");
        }
    }

    private WxPayMpOrderResult pay(MatchmakedDemand demand, HttpServletRequest request) throws WxPayException {
        WxPayUnifiedOrderRequest orderRequest = new WxPayUnifiedOrderRequest();
        // A new trade number is made on every call and stored on the stick log, which links the
        // log to this payment order.
        String orderSn = SnUtil.generate();
        orderRequest.setOutTradeNo(orderSn);
        orderRequest.setBody("需求置顶");
        orderRequest.setProductId(demand.getId().toString());
        // STICK_DAY_PRICE is a per-day integer fee, and the total is that fee times dayNum: "500"
        // for 3 days gives 1500. A null or non-positive dayNum raises WxPayException, which stick
        // turns into code "516".
        String value = configService.findByKey(ConfigEnum.STICK_DAY_PRICE).getValue();
        Integer dayNum = demand.getDayNum();
        if (Objects.isNull(dayNum) || dayNum <= 0) {
            throw new WxPayException("置顶天数无效");
        }
        Integer price;
        try {
            // multiplyExact throws on int overflow; for example, 100000 × 30000 = 3,000,000,000,
            // which exceeds 2,147,483,647 and becomes a WxPayException.
            price = Math.multiplyExact(Integer.parseInt(value), dayNum);
        } catch (ArithmeticException e) {
            throw new WxPayException("置顶金额超出范围");
        }
        orderRequest.setTotalFee(price);
        BasicUser basicUser = userService.findById(demand.getUserId());
        // A JSAPI order needs the payer's openid, and it is taken from the demand owner's
        // matchmakedOpenId, not from the request.
        orderRequest.setOpenid(basicUser.getMatchmakedOpenId());
        orderRequest.setSpbillCreateIp(IPUtil.getIP(request));
        orderRequest.setNotifyUrl(wxPayProperties.getStickNotifyUrl());
        orderRequest.setTradeType("JSAPI");

        // The stick log is saved only after createOrder returns, so a failed order call leaves no
        // log.
        WxPayMpOrderResult payResult = wxPayService.createOrder(orderRequest);

        MatchmakedStickLog stickLog = new MatchmakedStickLog();
        stickLog.setDemandId(demand.getId());
        stickLog.setOrderSn(orderSn);
        stickLog.setPayStatus(MatchmakeConstant.WX_UNPAID);
        stickLog.setPrice(price);
        stickLog.setDayNum(demand.getDayNum());
        stickLog.setCreateTime(LocalDateTime.now());
        stickLogService.save(stickLog);

        return payResult;
    }

    @Override
    public List<MatchmakedDemand> findDemandByUserId(Integer userId) {
        LambdaQueryWrapper<MatchmakedDemand> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper
                .eq(MatchmakedDemand::getUserId, userId)
                .eq(MatchmakedDemand::getDemandType, DemandEnum.DEMAND.getValue());
        return this.list(queryWrapper);
    }

    @Override
    public void cancleStick() {
        List<MatchmakedStickLog> list = stickLogService.findUnvalidLog();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (MatchmakedStickLog stickLog : list) {
            //置顶已达期要结束的, 取消置顶(置顶名额减一)
            this.minusPriority(stickLog.getDemandId());
            // Each returned log decrements STICK_NUM once, pairing with the single increment made
            // in stick.
            this.minusStickNum();

            // Notification errors are caught per log, so one failed message does not stop the
            // remaining logs, and the priority and counter changes already made stay in place.
            try {
                // 发送微信消息给置顶人: 置顶到期
                MatchmakedDemand demand = baseMapper.selectById(stickLog.getDemandId());
                wechatMpService.sendStickExpireNotify(demand, stickLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void minusStickNum() {
        MatchmakedConfig stickNumConfig = configService.findByKey(ConfigEnum.STICK_NUM);
        // The value is read, changed and written back: "4" becomes "3". addStickNum mirrors this
        // with +1.
        int newValue = Integer.parseInt(stickNumConfig.getValue()) - 1;
        stickNumConfig.setValue(String.valueOf(newValue));
        configService.updateById(stickNumConfig);
    }

    @Override
    public void addStickNum() {
        MatchmakedConfig stickNumConfig = configService.findByKey(ConfigEnum.STICK_NUM);
        int newValue = Integer.parseInt(stickNumConfig.getValue()) + 1;
        stickNumConfig.setValue(String.valueOf(newValue));
        configService.updateById(stickNumConfig);
    }

    @Override
    public List<MatchmakedDemand> findOrderByUserId(Integer userId) {
        LambdaQueryWrapper<MatchmakedDemand> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper
                .eq(MatchmakedDemand::getUserId, userId)
                .eq(MatchmakedDemand::getDemandType, DemandEnum.ORDER.getValue());
        return this.list(queryWrapper);
    }

    @Override
    public Boolean canStick() {
        MatchmakedConfig stickMaxNumConfig = configService.findByKey(ConfigEnum.STICK_MAX_NUM);
        MatchmakedConfig stickNumConfig = configService.findByKey(ConfigEnum.STICK_NUM);
        int stickMaxNum = Integer.parseInt(stickMaxNumConfig.getValue());
        int stickNum = Integer.parseInt(stickNumConfig.getValue());
        // The comparison is strict, so with a maximum of 10, pinning is allowed while the count is
        // 0 to 9 and refused at 10.
        return stickMaxNum > stickNum;
    }

    @Override
    public void deleteBatch(List<Integer> ids) {
        // A null or empty list returns at once; otherwise each id is deleted with its own
        // statement.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        for (Integer id : ids) {
            baseMapper.deleteById(id);
        }
    }

    @Override
    public void update(MatchmakedDemand demand) {
        // supplementUpdate runs before updateById, so whatever it sets on the entity is written in
        // the same update.
        EntityDateUtil.supplementUpdate(demand);
        baseMapper.updateById(demand);
    }

    @Override
    public void updateAndSendNotify(MatchmakedDemand demand) {
        this.update(demand);
        // Only orders trigger notifications. For DEMAND_DONE, the finally block makes
        // demandEnrollService.complete run even if the message throws; other statuses send an
        // update notice. Errors are only printed, so the row stays updated and the caller sees no
        // failure.
        if (Objects.equals(demand.getDemandType(), DemandEnum.ORDER.getValue())) {
            try {
                if (Objects.equals(MatchmakeConstant.DEMAND_DONE, demand.getStatus())) {
                    try {
                        wechatMpService.sendDemandCompleteNotify(demand);
                    } finally {
                        demandEnrollService.complete(demand.getId());
                    }
                } else {
                    wechatMpService.sendDemandUpdateNotify(demand);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

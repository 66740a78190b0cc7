/*
 * Exposes the HTTP endpoints for publishing, pinning, editing, listing, enrolling in and deleting
 * demands, plus the payment notification that completes a pin purchase. Most handlers take the
 * caller's id from MyContext and hand the work to MatchmakedDemandService and
 * MatchmakedDemandEnrollService. Notifications go through WechatMpMsgService, and a failed send is
 * printed without failing the request. Pinning runs in two steps: add or stickDemand passes the
 * demand to demandService.stick, and parseOrderNotifyResult later settles the matching stick log
 * by its order number. Listing and detail endpoints mask contact mobiles with
 * HyposensitizationUtil before returning them.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.common.enums.DemandEnum;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnroll;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandEnrollExtend;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemandExtend;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedConfig;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedPayLog;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedStickLog;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCommentService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedConfigService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandEnrollService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedEvaluateService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedNotifyService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedPayLogService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedStickLogService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedSupplierVo;
import com.quavirel.matchmaked.util.DateUtil;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.util.HyposensitizationUtil;
import com.quavirel.matchmaked.util.WxPayOrderNotifyResultUtil;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "供需对接-需求接口")
@RestController
public class MatchmakedDemandController extends BaseController {

    @Autowired
    private MatchmakedDemandService demandService;

    @Autowired
    private MatchmakedDemandEnrollService demandEnrollService;

    @Autowired
    private MatchmakedSupplierService supplierService;

    @Autowired
    private BasicUserService userService;

    @Autowired
    private MatchmakedStickLogService stickLogService;

    @Autowired
    private MatchmakedPayLogService payLogService;

    @Autowired
    private MatchmakedConfigService configService;

    @Autowired
    private WechatMpMsgService wechatMpService;

    @Autowired
    private MatchmakedNotifyService notifyService;

    @Autowired
    private MatchmakedCommentService commentService;

    @Autowired
    private MatchmakedEvaluateService evaluateService;

    @Autowired
    private MatchmakedCollectService collectService;

    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "支付回调通知处理", httpMethod = "POST")
    public String parseOrderNotifyResult(@RequestBody String xmlData) throws WxPayException {
        WxPayOrderNotifyResult notifyResult = WxPayOrderNotifyResultUtil.parseOrderNotifyResult(xmlData);
        if (ObjectUtils.isEmpty(notifyResult)) {
            return null;
        }
        logger.info("置顶支付回调接口：{}", notifyResult);
        MatchmakedStickLog stickLog = stickLogService.findByOrderSn(notifyResult.getOutTradeNo());
        if (StringUtils.equals("success", notifyResult.getReturnCode().toLowerCase())){
            if (ObjectUtils.nullSafeEquals(stickLog.getPayStatus(),MatchmakeConstant.WX_UNPAID)) {
                EntityDateUtil.supplementUpdate(stickLog);
                stickLog.setPayStatus(MatchmakeConstant.WX_PAID);
                LocalDateTime startTime = LocalDateTime.now();
                LocalDateTime endTime = startTime.plusDays(stickLog.getDayNum());
                stickLog.setStartTime(startTime);
                stickLog.setEndTime(endTime);
                stickLogService.updateById(stickLog);
                MatchmakedPayLog payLog = new MatchmakedPayLog();
                payLog.setTransactionId(notifyResult.getTransactionId());
                payLog.setOrderSn(notifyResult.getOutTradeNo());
                payLog.setResult(notifyResult.getReturnCode());
                payLog.setData(xmlData);
                EntityDateUtil.supplementInsert(payLog);
                payLogService.save(payLog);
                demandService.addPriority(stickLog.getDemandId());
            }
        } else {
            // For any other return code the stick count is decremented and the log is marked as
            // failed, again only when it is still unpaid.
            if (ObjectUtils.nullSafeEquals(stickLog.getPayStatus(),MatchmakeConstant.WX_UNPAID)) {
                demandService.minusStickNum();
                stickLog.setPayStatus(MatchmakeConstant.WX_PAID_FAILURE);
                stickLog.setUpdateTime(LocalDateTime.now());
                stickLogService.updateById(stickLog);
            }
        }
        // Once the XML parses, the payment platform gets a success acknowledgement whether the
        // payment itself succeeded or failed.
        return WxPayNotifyResponse.success("成功");
    }

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "获取置顶价格", httpMethod = "GET")
    public Result getStickPrice() {
        // Reads the per-day pin price from configuration and returns it as an integer, so the
        // stored value must be a numeric string or parseInt throws.
        MatchmakedConfig config = configService.findByKey(ConfigEnum.STICK_DAY_PRICE);
        return R.ok(Integer.parseInt(config.getValue()));
    }

    @PostMapping
    @ApiOperation(value = "发布需求", httpMethod = "POST")
    public synchronized Result add(@RequestBody MatchmakedDemand demand) {
        demand.setUserId(MyContext.userId());
        demand.setStatus(MatchmakeConstant.DEMAND_PUBLISHED);

        // The project number joins a ten-character timestamp in the pattern yyyyMMddss with a
        // zero-padded four-digit random number, then drops the first two characters, which leaves
        // twelve characters. A random value of 42 becomes 0042 at the end.
        StringBuilder sb = new StringBuilder(DateUtil.toDate(new Date(), "yyyyMMddss"));
        String random = String.format("%04d", new Random().nextInt(10000));
        sb.append(random);
        String projectNo = sb.substring(2);
        demand.setProjectNo(projectNo);

        demandService.add(demand);
        // 需求发布 通知到服务者
        try {
            // Only the DEMAND and ORDER types trigger a notification, and any other type is saved
            // without one.
            if (Objects.equals(demand.getDemandType(), DemandEnum.DEMAND.getValue())) {
                wechatMpService.sendDemandPublishNotify(demand);
            } else if (Objects.equals(demand.getDemandType(), DemandEnum.ORDER.getValue())) {
                wechatMpService.sendOrderPublishNotify(demand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return demandService.stick(demand, request);
    }

    @PostMapping
    @ApiOperation(value = "置顶需求", httpMethod = "POST")
    public Result stickDemand(@RequestBody MatchmakedDemand params) {
        if (Objects.isNull(params.getId()) || Objects.isNull(params.getDayNum())) {
            return R.failure("参数不完整");
        }
        MatchmakedDemand demand = demandService.findById(params.getId());
        demand.setDayNum(params.getDayNum());
        demand.setStickFlag(true);
        return demandService.stick(demand, request);
    }

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "能否置顶", httpMethod = "POST")
    public Result canStick() {
        return R.ok(demandService.canStick());
    }

    @PostMapping
    @ApiOperation(value = "修改需求", httpMethod = "POST")
    public Result update(@RequestBody MatchmakedDemand demand) {
        if (!org.apache.commons.lang3.ObjectUtils.allNotNull(demand.getId())) return R.badParameter();
        MatchmakedDemand old = demandService.findById(demand.getId());
        if (!Objects.isNull(old) && !Objects.equals(old.getUserId(), MyContext.userId())) return R.failure();
        demandService.updateAndSendNotify(demand);
        return R.ok();
    }

    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "查询首页需求列表-分页", httpMethod = "POST")
    public Result<Page<MatchmakeDemandVo>> findPage(@RequestBody MatchmakedDemandExtend demand) {
        demand.setOnline(true);

        Page<MatchmakeDemandVo> page = demandService.findPage(demand);
        if(!CollectionUtils.isEmpty(page.getRecords())){
            List<MatchmakeDemandVo> records = page.getRecords();
            records.stream().forEach(v-> v.setMobile(HyposensitizationUtil.resolveMobile(v.getMobile())));
        }
        return R.ok(page);
    }

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "根据id查询需求", httpMethod = "GET")
    public Result<MatchmakeDemandVo> findById(@PathVariable("id") Integer id) {
        MatchmakedDemand demand = demandService.findById(id);
        if (!Objects.isNull(demand) && demand.getOnline()) {
            MatchmakeDemandVo vo = demandService.transformToVO(demand);
            vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
            return R.ok(vo);
        }
        return R.ok();
    }

    @PostMapping
    @ApiOperation(value = "报名申请对接需求", httpMethod = "POST")
    public Result<Boolean> enroll(@RequestBody MatchmakedDemandEnroll enroll) {
        if(org.apache.commons.lang3.ObjectUtils.isEmpty(enroll) || org.apache.commons.lang3.ObjectUtils.isEmpty(enroll.getDemandId())) return R.badParameter();
        MatchmakedDemand demand = demandService.findById(enroll.getDemandId());
        if (MatchmakeConstant.DEMAND_DONE.equals(demand.getStatus()) || !org.apache.commons.lang3.ObjectUtils.notEqual(demand.getUserId(), MyContext.userId())) {
            return R.failure("511"); // 需求已结束或为本人发布，不允许报名
        }
        //判断供应商是否已入驻
        MatchmakedSupplier supplier = supplierService.findByUserId(MyContext.userId());
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(supplier)) {
            return R.failure("512");//供应商还未入驻
        }
        // The user id is set before findList so the duplicate lookup uses both the demand id and
        // the caller's id.
        enroll.setUserId(MyContext.userId());
        //不允许重复报名 先在此处限制，便于通知前端
        List<MatchmakedDemandEnroll> list = demandEnrollService.findList(enroll);
        if(!CollectionUtils.isEmpty(list))return R.failure("513");//重复报名
        demandEnrollService.add(enroll);
        try {
            wechatMpService.sendEnrollNotify(enroll);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.ok(true);
    }

    @PostMapping
    @ApiOperation(value = "查询我发布的需求", httpMethod = "POST")
    public Result<Page<MatchmakeDemandVo>> myReleaseDemand(@RequestBody MatchmakedDemandExtend demand) {
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(demand)) demand = new MatchmakedDemandExtend();
        demand.setUserId(MyContext.userId());
        demand.setOnline(true);
        Page<MatchmakeDemandVo> page = demandService.findPage(demand);
        return R.ok(page);
    }

    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "查询订单的报名名单", httpMethod = "POST")
    public Result demandEnrollPage(@RequestBody MatchmakedDemandEnrollExtend demandEnroll) {
        List<MatchmakedDemandEnroll> enrollList = demandEnrollService.findListByDemandId(demandEnroll.getDemandId());
        List<MatchmakedSupplierVo> vos = new ArrayList<>();
        for (MatchmakedDemandEnroll enroll : enrollList) {
            MatchmakedSupplierVo vo = new MatchmakedSupplierVo();
            BasicUser user = userService.findById(enroll.getUserId());
            MatchmakedSupplier supplier = supplierService.findByUserId(user.getId());
            if (!Objects.isNull(supplier)) {
                BeanUtils.copyProperties(supplier, vo);
            }
            vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
            // Nickname and avatar are set after the property copy, so the user's values are the
            // ones returned.
            vo.setNickname(user.getNickname());
            vo.setAvatarUrl(user.getAvatarUrl());
            vos.add(vo);
        }
        return R.ok(vos);
    }

    @PostMapping
    @ApiOperation(value = "查询我报名的需求", httpMethod = "POST")
    public Result<Page<MatchmakeDemandVo>> myEnrollDemand(@RequestBody MatchmakedDemandEnrollExtend demandEnroll) {
        demandEnroll.setUserId(MyContext.userId());
        Page<MatchmakedDemandEnroll> page = demandEnrollService.findByUserId(demandEnroll);
        List<MatchmakeDemandVo> vos = new ArrayList<>();
        for (MatchmakedDemandEnroll enroll : page.getRecords()) {
            MatchmakedDemand demand = demandService.findById(enroll.getDemandId());
            MatchmakeDemandVo vo = demandService.transformToVO(demand);
            vo.setEnrollTime(enroll.getCreateTime());
            vos.add(vo);
        }
        Page<MatchmakeDemandVo> pageVOs = BaseVO.conversion(page, vos);
        return R.ok(pageVOs);
    }

    @PostMapping
    @ApiOperation(value = "根据id删除需求", httpMethod = "POST")
    public Result<Page<MatchmakeDemandVo>> delete(@RequestBody MatchmakedDemand params) {
        if(Objects.isNull(params.getId())) return R.badParameter();
        MatchmakedDemand demand = demandService.findById(params.getId());
        if (!Objects.isNull(demand) && !Objects.equals(demand.getUserId(), MyContext.userId())) return R.failure();
        demandService.delete(params.getId());
        return R.ok();
    }
}

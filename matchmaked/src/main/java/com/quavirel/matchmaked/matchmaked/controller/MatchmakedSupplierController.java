/*
 * Handles supplier records: registration by the signed-in user, a code-checked lookup by mobile
 * number that also stamps a quick-signup marker, owner-checked edits and licence uploads, and
 * paged or single lookups. Each view returned has its mobile number passed through
 * HyposensitizationUtil.resolveMobile before it leaves the controller. Creating and editing both
 * set a status from MatchmakeConstant, so each of these writes returns the record to an approval
 * state. Creation also sends a notification whose failure is swallowed.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.common.constant.MatchmakeConstant;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplierExtend;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedSupplierVo;
import com.quavirel.matchmaked.util.HyposensitizationUtil;
import com.quavirel.matchmaked.util.SmsUtil;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.redis.RedisManager;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.time.LocalDateTime;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 供需对接供应商控制器
 *
 */
@Api(tags = "供需对接-供应商接口")
@RestController
public class MatchmakedSupplierController extends BaseController {


    @Autowired
    private MatchmakedSupplierService supplierService;

    @Autowired
    private RedisManager redisManager;

    @Autowired
    private WechatMpMsgService wechatMpService;

    @Autowired
    private MatchmakedCollectService collectService;

    @PostMapping
    @ApiOperation(value = "新增信息", httpMethod = "POST")
    public Result add(@RequestBody MatchmakedSupplier supplier){
        // 获取当前用户id
        supplier.setUserId(MyContext.userId());
        // 设置审批状态
        supplier.setStatus(MatchmakeConstant.DEMAND_APPROVAL);
        // Stamped at creation, so findByMobile's quick-signup check sees a record that already has
        // a quick time.
        supplier.setQuickTime(LocalDateTime.now());
        supplierService.add(supplier);
        // The view is built after add, so it carries whatever the add call set on the same object.
        // Its mobile is then masked.
        MatchmakedSupplierVo vo = BaseVO.conversion(supplier,MatchmakedSupplierVo.class);
        vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
        try {
            // Notification failures are printed and ignored, so the client still receives the
            // saved record.
            wechatMpService.sendNewSupplierNotify(supplier);
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.ok(vo);
    }

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "根据手机号码查询", httpMethod = "GET")
    public Result findByMobile(@PathVariable("mobile")String mobile, @PathVariable("code")String code){
        // The code must pass SmsUtil.validation for this mobile before any data is read. Otherwise
        // a failure with code 500 is returned.
        if (!SmsUtil.validation(code,mobile)) {
            return R.failure("500", "您的验证码有误，请稍候重试!");
        }
        MatchmakedSupplier supplier = supplierService.findbyMobile(mobile);
        // A number with no supplier gives an empty success, not an error.
        if (ObjectUtils.isEmpty(supplier)){
            return R.ok();
        }
        // result is true only when the record has no quick marker and its quick time is set and
        // earlier than the fixed cutoff. In that case, or when the quick time is null, the record
        // is marked as a quick signup and its time is reset to now. So quick null with an early
        // time gets updated, quick null with a later time is left alone, and a null time always
        // gets updated. After one update the next lookup no longer matches.
        boolean result=supplier.getQuick()==null && supplier.getQuickTime() != null && supplier.getQuickTime().isBefore(LocalDateTime.of(2022,3,20,0,0));
        if (result || supplier.getQuickTime() == null){
            supplier.setQuick("快捷报名");
            supplier.setQuickTime(LocalDateTime.now());
            supplierService.update(supplier);
        }
        MatchmakedSupplierVo vo = BaseVO.conversion(supplier,MatchmakedSupplierVo.class);
        vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
        return R.ok(vo);
    }


    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "修改信息", httpMethod = "POST")
    public Result update(@RequestBody MatchmakedSupplier supplier){
        // With a single argument, allNotNull just checks that the id is present.
        if(!ObjectUtils.allNotNull(supplier.getId())){
            return R.badParameter();
        }
        MatchmakedSupplier byId = supplierService.findById(supplier.getId());
        // The edit is refused unless the record exists, a user is signed in, and that user owns
        // the record.
        if (Objects.isNull(byId) || Objects.isNull(MyContext.userId()) || !Objects.equals(byId.getUserId(), MyContext.userId())) {
            return R.failure();
        }
       // Any edit sends the record back to pending approval, overriding whatever status the body
       // carried.
       supplier.setStatus(MatchmakeConstant.DEMAND_PENDING_APPROVAL);
        // The request body itself is passed to update, not the loaded row.
        supplierService.update(supplier);
        return R.ok();
    }

    @ExculdeSecurity
    @PostMapping
    @ApiOperation(value = "上传营业执照", httpMethod = "POST")
    public Result uploadBusinessLicense(@RequestBody MatchmakedSupplier supplier){
        if(!ObjectUtils.allNotNull(supplier.getId())){
            return R.badParameter();
        }
        MatchmakedSupplier byId = supplierService.findById(supplier.getId());
        // Only the signed-in owner of the record may attach a licence.
        if (Objects.isNull(MyContext.userId()) || !Objects.equals(byId.getUserId(), MyContext.userId())) {
            return R.failure();
        }
        // Only the licence URL is copied onto the stored row, so any other fields in the body are
        // ignored here, unlike update.
        byId.setBusinessLicenseUrl(supplier.getBusinessLicenseUrl());
        supplierService.update(byId);
        return R.ok();
    }

    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "查询分页", httpMethod = "POST")
    public Result<Page<MatchmakedSupplierVo>> findPage(@RequestBody MatchmakedSupplierExtend supplier) {
        Page<MatchmakedSupplier> page = supplierService.findPage(supplier);
        Page<MatchmakedSupplierVo> pageVOs = BaseVO.conversion(page, MatchmakedSupplierVo.class);
        // For each record, masks the mobile and asks the collect service whether the caller has
        // collected that supplier, one lookup per record. With no signed-in user, the null id is
        // passed to that service as is.
        for(MatchmakedSupplierVo vo : pageVOs.getRecords()){
            vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
                boolean collectFlag = collectService.getSupplierCollectFlag(vo.getId(), MyContext.userId());
                vo.setCollectFlag(collectFlag);
        }

        return R.ok(pageVOs);
    }

    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "根据id查询供应商信息", httpMethod = "GET")
    public Result<MatchmakedSupplierVo> findById(@PathVariable("id") Integer id) {
        // Uses the same conversion and masking as the other readers, without a null check on the
        // result.
        MatchmakedSupplier supplier = supplierService.findById(id);

        MatchmakedSupplierVo vo = BaseVO.conversion(supplier, MatchmakedSupplierVo.class);
        vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
        return R.ok(vo);
    }


    @GetMapping
    @ExculdeSecurity
    @ApiOperation(value = "根据userId查询供应商信息", httpMethod = "GET")
    public Result<MatchmakedSupplierVo> findByUserId(@PathVariable("userId") Integer userId) {
        MatchmakedSupplier supplier = supplierService.findByUserId(userId);
        MatchmakedSupplierVo vo = BaseVO.conversion(supplier, MatchmakedSupplierVo.class);
        // When conversion gives null, a success with no data is returned instead of masking.
        if (!Objects.isNull(vo)) {
            vo.setMobile(HyposensitizationUtil.resolveMobile(vo.getMobile()));
        }
        return R.ok(vo);
    }
}

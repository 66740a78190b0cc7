/*
 * Serves reviews on demands: a public paged lookup that the service handles, a paged list of the
 * caller's own reviews with reviewer nickname, avatar and demand name added, creating a review
 * followed by a notification, and deleting only the caller's rows. The current user comes from
 * MyContext.userId(). On insert it sets the owner, and on delete it is enforced by adding that id
 * as a query condition rather than through a separate lookup.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.injector.methods.Insert;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedEvaluate;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedEvaluateService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedEvaluateVO;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.quavirel.matchmaked.wechat.service.WechatMpMsgService;
import com.joneying.web.authentication.annotation.ExculdeSecurity;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 评价表 前端控制器
 * </p>
 *
 */
@RestController
@Api(tags = "寻单宝-供需对接评价表 API")
public class MatchmakedEvaluateController extends BaseController {

    @Resource
    private MatchmakedEvaluateService matchmakedEvaluateService;

    @Autowired
    private BasicUserService userService;

    @Autowired
    private MatchmakedDemandService demandService;

    @Autowired
    private WechatMpMsgService wechatMpService;

    /**
     * Authentication is excluded, so anonymous callers can read. Paging and filtering are decided
     * inside the service from the request body.
     */
    @PostMapping
    @ExculdeSecurity
    @ApiOperation(value = "分页查询订单的评价", httpMethod = "POST")
    public Result<Page<MatchmakedEvaluateVO>> findDemandEvaluate(@RequestBody MatchmakedEvaluate matchmakedEvaluate){
        Page<MatchmakedEvaluateVO> page = matchmakedEvaluateService.findDemandEvaluate(matchmakedEvaluate);
        return R.ok(page);
    }

    @PostMapping
    @ApiOperation(value = "分页查询我的评价", httpMethod = "POST")
    public Result<Page<MatchmakedEvaluateVO>> myEvaluate(@RequestBody MatchmakedEvaluate matchmakedEvaluate){
        // The request body is passed to the wrapper as its entity, so its non-null fields also
        // become equality conditions. Any extra fields sent narrow the result, while the userId
        // condition below always limits it to the caller.
        LambdaQueryWrapper<MatchmakedEvaluate> queryWrapper = new LambdaQueryWrapper<>(matchmakedEvaluate);
        queryWrapper.eq(MatchmakedEvaluate::getUserId, MyContext.userId()).orderByDesc(MatchmakedEvaluate::getCreateTime);
        Page<MatchmakedEvaluate> page = matchmakedEvaluateService.page(new Page<>(matchmakedEvaluate.getPageNum(), matchmakedEvaluate.getPageSize()), queryWrapper);
        List<MatchmakedEvaluateVO> vos = new ArrayList<>();
        // Each record triggers two extra lookups, one for the demand and one for the user, so a
        // page of N reviews issues 2N queries. A missing user or demand leaves those view fields
        // unset rather than failing.
        for (MatchmakedEvaluate record : page.getRecords()) {
            MatchmakedEvaluateVO vo = new MatchmakedEvaluateVO();
            MatchmakedDemand demand = demandService.findById(record.getDemandId());
            BasicUser user = userService.findById(record.getUserId());
            // Shallow copy of matching properties from entity to view. Only the three display
            // fields are then filled by hand.
            BeanUtils.copyProperties(record, vo);
            if(!Objects.isNull(user)){
                vo.setUsername(user.getNickname());
                vo.setAvatarUrl(user.getAvatarUrl());
            }
            if(!Objects.isNull(demand)){
                vo.setDemandName(demand.getName());
            }
            vos.add(vo);
        }
        // Rebuilds a page that keeps the original paging totals but uses the enriched view list as
        // its records.
        Page<MatchmakedEvaluateVO> evaluateVOPage = BaseVO.conversion(page, vos);
        return R.ok(evaluateVOPage);
    }

    @PostMapping
    @ApiOperation(value = "新增评价", httpMethod = "POST")
    public Result insert(@RequestBody @Validated(Insert.class) MatchmakedEvaluate matchmakedEvaluate){
        // Any userId in the body is replaced with the caller's id, so a review is always filed
        // under the signed-in user. Validation runs with the Insert group only, so only
        // constraints declared for that group are checked.
        matchmakedEvaluate.setUserId(MyContext.userId());
        // Called before save so whatever it sets on the entity is persisted with it.
        EntityDateUtil.supplementInsert(matchmakedEvaluate);
        matchmakedEvaluateService.save(matchmakedEvaluate);

        // The notification runs after the save and its failures are only printed. A failed
        // notification never undoes the saved review, and the client gets success either way.
        try {
            //添加公众号通知
            wechatMpService.sendNotifyAfterEvaluate(matchmakedEvaluate);
        }catch (Exception e){
            e.printStackTrace();
        }

        return R.ok();
    }

    @GetMapping
    @ApiOperation(value = "删除评价", httpMethod = "GET")
    public Result delete(@RequestParam Long id){
        // Deletes by id and owner together, so an id belonging to another user removes nothing.
        // The returned boolean reports whether a row matched.
        return R.ok(matchmakedEvaluateService.lambdaUpdate().eq(MatchmakedEvaluate::getId, id).eq(MatchmakedEvaluate::getUserId, MyContext.userId()).remove());
    }

}

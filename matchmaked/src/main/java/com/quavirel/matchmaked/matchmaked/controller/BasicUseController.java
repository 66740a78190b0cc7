/*
 * Builds the current user's profile summary for the "my information" page. The single endpoint
 * loads the user, then that user's supplier record, demand list and order list. It packs them into
 * a UserInfoVO with the two counts and a business-license flag and returns it through R.ok.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.quavirel.matchmaked.basic.bean.BasicUser;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.matchmaked.vo.UserInfoVO;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 基础用户 前端控制器
 *
 */
@RestController
@Api(tags = "我的信息 API")
public class BasicUseController extends BaseController {

    @Autowired
    private BasicUserService userService;
    @Autowired
    private MatchmakedSupplierService supplierService;
    @Autowired
    private MatchmakedDemandService demandService;

    /**
     * 查询我的相关信息
     */
    @GetMapping
    @ApiOperation(value = "查询我的相关信息", httpMethod = "GET")
    public Result userInfo(@RequestParam Integer userId) {
        BasicUser user = userService.findById(MyContext.userId());
        // When no user row exists, the call stops with failure code 514 before any supplier or
        // demand lookup runs.
        if (Objects.isNull(user)) {
            return R.failure("514");
        }

        // All three lookups use the id of the loaded user row, so they describe the same account
        // as the user object placed in the result.
        MatchmakedSupplier supplier = supplierService.findByUserId(user.getId());
        List<MatchmakedDemand> demands = demandService.findDemandByUserId(user.getId());
        List<MatchmakedDemand> orders = demandService.findOrderByUserId(user.getId());
        UserInfoVO userInfoVO = new UserInfoVO();
        userInfoVO.setUser(user);
        userInfoVO.setSupplier(supplier);
        // CollectionUtils.isEmpty treats null and empty alike, so a null list counts as 0 instead
        // of failing on size().
        userInfoVO.setDemandNum(CollectionUtils.isEmpty(demands) ? 0: demands.size());
        userInfoVO.setOrderNum(CollectionUtils.isEmpty(orders) ? 0 : orders.size());
        // The flag is true only when the user has a supplier record whose license URL is null or
        // empty. Users without a supplier record always get false.
        userInfoVO.setNeedUploadBusinessLicense(Objects.isNull(supplier) ? false :
                StringUtils.isEmpty(supplier.getBusinessLicenseUrl()));
        return R.ok(userInfoVO);
    }


}

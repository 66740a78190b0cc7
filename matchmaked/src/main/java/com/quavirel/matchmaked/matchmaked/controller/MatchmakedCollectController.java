/*
 * Handles a user's favourites for demands, orders and suppliers. The paging, add and remove
 * endpoints overwrite userId with the context user, so they act only on that user's entries.
 * Paging fetches the user's favourite rows newest first. It then resolves each row's sourceId to
 * the full demand or supplier and returns a page of those view objects in place of the raw rows.
 * findById returns one favourite row converted to its view object.
 */
package com.quavirel.matchmaked.matchmaked.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.injector.methods.Insert;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.basic.service.BasicUserService;
import com.quavirel.matchmaked.common.context.MyContext;
import com.quavirel.matchmaked.common.controller.BaseController;
import com.quavirel.matchmaked.common.enums.DemandEnum;
import com.quavirel.matchmaked.common.vo.BaseVO;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedDemand;
import com.quavirel.matchmaked.matchmaked.bean.MatchmakedSupplier;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedCollectService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedDemandService;
import com.quavirel.matchmaked.matchmaked.service.MatchmakedSupplierService;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCollectVO;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedSupplierVo;
import com.quavirel.matchmaked.util.EntityDateUtil;
import com.joneying.web.handler.annotation.GetMapping;
import com.joneying.web.handler.annotation.PostMapping;
import com.joneying.web.result.R;
import com.joneying.web.result.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 收藏表 前端控制器
 *
 */
@RestController
@Api(tags = "寻单宝-收藏表 API")
public class MatchmakedCollectController extends BaseController {

    @Resource
    private MatchmakedCollectService matchmakedCollectService;
    @Autowired
    private MatchmakedDemandService demandService;
    @Autowired
    private MatchmakedSupplierService supplierService;
    @Autowired
    private BasicUserService userService;
    /**
     * Same service type as matchmakedCollectService. Here it supplies the per-supplier collect
     * flag for the current user.
     */
    @Autowired
    private MatchmakedCollectService collectService;

    /**
     * 分页查询所有数据
     *
     * @param matchmakedCollect 查询实体
     * @return 所有数据
     */
    @PostMapping
    @ApiOperation(value = "分页查询所有数据", httpMethod = "POST")
    public Result findPage(@RequestBody MatchmakedCollect matchmakedCollect) {
        // The type decides which kind of record each sourceId points to, so it must be present
        // before any query.
        if (Objects.isNull(matchmakedCollect.getType())) {
            return R.failure("类型不能为空");
        }
        matchmakedCollect.setUserId(MyContext.userId());
        // Building the wrapper from the entity turns its non-null fields into equality conditions,
        // including the forced userId and the type. The results are then sorted newest first.
        LambdaQueryWrapper<MatchmakedCollect> queryWrapper = new LambdaQueryWrapper<>(matchmakedCollect);
        queryWrapper.orderByDesc(MatchmakedCollect::getCreateTime);
        Page<MatchmakedCollect> page = matchmakedCollectService.page(new Page<>(
                        matchmakedCollect.getPageNum(), matchmakedCollect.getPageSize()), queryWrapper);
        List<MatchmakedCollect> collects = page.getRecords();
        // An empty page is returned as it is, still holding MatchmakedCollect records, since there
        // is nothing to resolve.
        if (CollectionUtils.isEmpty(collects)) {
            return R.ok(page);
        }
        // The source ids keep the newest-first order of the records, so the view list built from
        // them lines up with the page.
        List<Integer> sourceIds = collects.stream().map(MatchmakedCollect::getSourceId).collect(Collectors.toList());
        // 需求
        if (Objects.equals(matchmakedCollect.getType(), DemandEnum.DEMAND.getValue()) || Objects.equals(matchmakedCollect.getType(), DemandEnum.ORDER.getValue())) {
            // Demand and order favourites both point at demand rows, so both types resolve through
            // demandService. Each id costs one findById and one transformToVO.
            List<MatchmakeDemandVo> vos = new ArrayList<>();
            for (Integer sourceId : sourceIds) {
                MatchmakedDemand demand = demandService.findById(sourceId);
                MatchmakeDemandVo vo = demandService.transformToVO(demand);
                vos.add(vo);
            }
            // BaseVO.conversion builds the returned page from the favourite page and the resolved
            // view list.
            Page<MatchmakeDemandVo> demandVoPage = BaseVO.conversion(page, vos);
            return R.ok(demandVoPage);
        } else if (Objects.equals(matchmakedCollect.getType(), 3)) {
            //供应商
            List<MatchmakedSupplierVo> vos = new ArrayList<>();
            // Type 3 means supplier favourites. Each supplier is copied into a view object and
            // given its collect flag for the current user.
            for (Integer sourceId : sourceIds) {
                MatchmakedSupplierVo vo = new MatchmakedSupplierVo();
                MatchmakedSupplier supplier = supplierService.findById(sourceId);
                // If findById returns null for a supplier, copyProperties throws because its
                // source is null.
                BeanUtils.copyProperties(supplier, vo);
                boolean collectFlag = collectService.getSupplierCollectFlag(vo.getId(), MyContext.userId());
                vo.setCollectFlag(collectFlag);
                vos.add(vo);
            }
            Page<MatchmakedSupplierVo> supplierVoPage = BaseVO.conversion(page, vos);
            return R.ok(supplierVoPage);

        } else {
            // Any other type returns an empty success result instead of the favourite page.
            return R.ok();
        }
    }


    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 单条数据
     */
    @GetMapping
    @ApiOperation(value = "通过主键查询单条数据", httpMethod = "GET")
    public Result<MatchmakedCollectVO> findById(@PathVariable("id") Long id) {
        MatchmakedCollect matchmakedCollect = matchmakedCollectService.getById(id);
        MatchmakedCollectVO vo = BaseVO.conversion(matchmakedCollect, MatchmakedCollectVO.class);
        return R.ok(vo);
    }


    /**
     * 添加到收藏
     *
     * @param matchmakedCollect 实体对象
     * @return 新增结果
     */
    @PostMapping
    @ApiOperation(value = "添加到收藏", httpMethod = "POST")
    public Result add(@RequestBody @Validated(value = Insert.class) MatchmakedCollect matchmakedCollect) {
        // The owner is always the context user, whatever userId the body carries. EntityDateUtil
        // fills in the insert fields before the save, and the save's boolean result is returned.
        matchmakedCollect.setUserId(MyContext.userId());
        EntityDateUtil.supplementInsert(matchmakedCollect);
        return R.ok(matchmakedCollectService.save(matchmakedCollect));
    }


    /**
     * 从收藏列表中移除，不传sourceId，移除用户该类型下所有收藏信息
     *
     * @param matchmakedCollect 收藏表-移除收藏对象参数
     * @return 移除结果
     */
    @PostMapping
    @ApiOperation(value = "从收藏列表中移除，不传sourceId，移除用户该类型下所有收藏信息", httpMethod = "POST")
    public Result removeFromCollect(@RequestBody MatchmakedCollect matchmakedCollect) {
        // Forcing userId limits the removal to the caller's own favourites, including when no
        // sourceId is given. A false result from the service becomes a failure response.
        matchmakedCollect.setUserId(MyContext.userId());
        Boolean result = matchmakedCollectService.removeFromCollect(matchmakedCollect);
        return result ? R.ok() : R.failure();
    }

}

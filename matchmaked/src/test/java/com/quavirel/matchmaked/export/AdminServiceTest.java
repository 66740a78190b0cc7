/*
 * Exercises the admin export services the way a remote Dubbo consumer does. Each test builds a
 * direct reference to the running app's Dubbo port and calls the interface, while setup and
 * cross-checks use the same services autowired in-process. Data comes from users made by signIn,
 * the seeded admin with id 1, or the demand, comment and config helpers below. Demand names embed
 * a fresh code so that page queries by name see only the current test's rows. The stick test
 * changes the shared stick_num row and restores it in a finally block.
 */
package com.quavirel.matchmaked.export;

import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.quavirel.matchmaked.BaseTest;
import com.quavirel.matchmaked.common.enums.ConfigEnum;
import com.quavirel.matchmaked.export.dto.MatchmakedDemandEnrollDTO;
import com.quavirel.matchmaked.matchmaked.bean.*;
import com.quavirel.matchmaked.matchmaked.entity.*;
import com.quavirel.matchmaked.matchmaked.service.*;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakeDemandVo;
import com.quavirel.matchmaked.matchmaked.vo.MatchmakedCommentVO;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The admin services as a Dubbo consumer sees them: through a reference to the provider's dubbo port.
 */
class AdminServiceTest extends BaseTest {

    /**
     * One fixed end time for every demand built here; findById must return exactly this value
     * after the round trip.
     */
    private static final LocalDateTime END = LocalDateTime.of(2026, 12, 10, 10, 0);

    @Autowired
    private MatchmakedDemandService demandService;
    @Autowired
    private MatchmakedStickLogService stickLogService;
    @Autowired
    private MatchmakedConfigService configService;
    @Autowired
    private MatchmakedNotifyService notifyService;
    @Autowired
    private MatchmakedCommentService commentService;
    @Autowired
    private MatchmakedEvaluateService evaluateService;

    /**
     * Builds a new reference on every call and connects by URL straight to this app's own Dubbo
     * port, with no registry. The 10000 ms timeout leaves room for slow first calls. Zero retries
     * mean a failing add or stick call fails once and is not repeated.
     */
    private static <T> T dubbo(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>();
        reference.setInterface(type);
        reference.setUrl("dubbo://127.0.0.1:" + DUBBO_PORT);
        reference.setTimeout(10000);
        reference.setRetries(0);
        return reference.get();
    }

    /**
     * A newly signed-in user must appear in the exported list, and user 1 must carry the mpOpenId
     * fixed by the seed data.
     */
    @Test
    void basicUsers() {
        BasicUserServiceExport users = dubbo(BasicUserServiceExport.class);
        int id = signIn().get("id").asInt();
        assertTrue(users.findList().stream().anyMatch(u -> u.getId() == id));
        assertEquals("o_admin_mp_openid", users.findById(1).getMpOpenId());
    }

    /**
     * Three suppliers for one fresh user, so the page filtered by that userId totals exactly 3.
     * The customerIndustry array must survive the round trip unchanged.
     */
    @Test
    void suppliersAndTheirSoftDelete() {
        MatchmakedSupplierServiceExport suppliers = dubbo(MatchmakedSupplierServiceExport.class);
        int userId = signIn().get("id").asInt();
        for (String name : new String[]{"A", "B", "C"}) {
            MatchmakedSupplier supplier = new MatchmakedSupplier();
            supplier.setUserId(userId);
            supplier.setName(name);
            supplier.setCustomerIndustry(new String[]{"汽车"});
            suppliers.add(supplier);
        }
        MatchmakedSupplierExtend query = new MatchmakedSupplierExtend();
        query.setUserId(userId);
        Page<MatchmakedSupplier> page = suppliers.findPage(query);
        assertEquals(3, page.getTotal());
        List<Integer> ids = page.getRecords().stream().map(MatchmakedSupplier::getId).collect(toList());
        MatchmakedSupplier first = suppliers.findById(ids.get(0));
        assertArrayEquals(new String[]{"汽车"}, first.getCustomerIndustry());
        first.setName("改名");
        suppliers.update(first);
        assertEquals("改名", suppliers.findById(ids.get(0)).getName());
        assertEquals(3, suppliers.findByIds(ids).size());
        assertEquals(userId, suppliers.findByUserId(userId).getUserId());

        // The two delete paths differ in what findById shows afterwards. After delete it returns
        // null, while after deleteBatch the rows are still readable with deleted set to true. Both
        // paths remove the rows from findPage and findByUserId.
        suppliers.delete(ids.get(0));
        assertNull(suppliers.findById(ids.get(0)));
        suppliers.deleteBatch(ids.subList(1, 3));
        assertEquals(0, suppliers.findPage(query).getTotal());
        assertNull(suppliers.findByUserId(userId));
        assertTrue(suppliers.findById(ids.get(1)).getDeleted());
    }

    /**
     * Demands added with no userId come back owned by user 1, with the admin nickname and mobile.
     * The unique name narrows the page to exactly these three rows.
     */
    @Test
    void demandsAreOwnedByTheFirstAdmin() {
        MatchmakedDemandServiceExport2 demands = dubbo(MatchmakedDemandServiceExport2.class);
        String name = "需求" + code();
        for (int i = 0; i < 3; i++) {
            demands.add(demand(name, 1));
        }
        MatchmakedDemandExtend query = new MatchmakedDemandExtend();
        query.setName(name);
        Page<MatchmakeDemandVo> page = demands.findPage(query);
        assertEquals(3, page.getTotal());
        MatchmakeDemandVo vo = page.getRecords().get(0);
        assertEquals(1, vo.getUserId());
        assertEquals("管理员", vo.getNickname());
        assertEquals(0, vo.getCollectCount());

        vo.setDescription("改过");
        demands.update(vo);
        MatchmakeDemandVo found = demands.findById(vo.getId());
        assertEquals("改过", found.getDescription());
        assertEquals(END, found.getEndTime());
        assertEquals("13800000000", found.getMobile());
        assertEquals(0, found.getCommentCount());

        // The single delete is checked through the in-process service. The batch then includes
        // that already-deleted id along with the other two.
        demands.delete(vo.getId());
        assertNull(demandService.findById(vo.getId()));
        demands.deleteBatch(page.getRecords().stream().map(MatchmakedDemand::getId).collect(toList()));
        assertEquals(0, demands.findPage(query).getTotal());
    }

    /**
     * Checks the free pin path. A missing id or a missing dayNum is refused as incomplete, and a
     * full slot count is refused. Otherwise the pin succeeds, raises stick_num by one, writes a
     * paid log entry at price 0 and gives the demand an orderPriority of 1.
     */
    @Test
    void stickIsAFreePinWhileSlotsLast() {
        MatchmakedDemandServiceExport2 demands = dubbo(MatchmakedDemandServiceExport2.class);
        Integer id = saved(1).getId();
        String stickNum = configService.findByKey(ConfigEnum.STICK_NUM).getValue();
        MatchmakedDemandExtend stick = new MatchmakedDemandExtend();
        stick.setDayNum(3);
        assertEquals("参数不完整", demands.stick(stick).getMsg());
        stick.setId(id);
        stick.setDayNum(null);
        assertEquals("参数不完整", demands.stick(stick).getMsg());
        stick.setDayNum(3);
        try {
            // Setting stick_num equal to stick_max_num makes every slot look taken.
            setStickNum(configService.findByKey(ConfigEnum.STICK_MAX_NUM).getValue());
            assertEquals("当前置顶数量已满", demands.stick(stick).getMsg());
            setStickNum(stickNum);
            assertEquals("200", demands.stick(stick).getCode());
            // A stored "2" must read back as "3" after one successful pin.
            assertEquals(Integer.parseInt(stickNum) + 1, Integer.parseInt(configService.findByKey(ConfigEnum.STICK_NUM).getValue()));
        } finally {
            // Restores the original value even when an assertion fails, because the successful pin
            // has raised it and other tests read the same row.
            setStickNum(stickNum);
        }
        // A payStatus of 1 matches WX_PAID, and the end is exactly the start plus the three days
        // asked for.
        MatchmakedStickLog log = stickLogService.getOne(new LambdaQueryWrapper<MatchmakedStickLog>().eq(MatchmakedStickLog::getDemandId, id));
        assertEquals(1, log.getPayStatus());
        assertEquals(0, log.getPrice());
        assertEquals(log.getStartTime().plusDays(3), log.getEndTime());
        assertEquals(1, demands.findById(id).getOrderPriority());
    }

    /**
     * A reply whose parentId is the root's id must be nested under the root, carrying both its own
     * nickname and the root's. Taking one evaluation offline must leave only the other in the
     * listing.
     */
    @Test
    void commentsAndEvaluationsOfADemand() {
        MatchmakedDemandServiceExport2 demands = dubbo(MatchmakedDemandServiceExport2.class);
        Integer id = saved(2).getId();
        MatchmakedComment root = comment(id, null, "甲");
        comment(id, root.getId(), "乙");
        MatchmakedCommentVO reply = demands.findDemandComment(id).get(0).getResponseInfo().get(0);
        assertEquals("乙", reply.getFromNickname());
        assertEquals("甲", reply.getToNickname());

        // Both evaluations are written in-process for user 1, which is why the listed username is
        // the admin nickname.
        MatchmakedEvaluate[] evaluates = {new MatchmakedEvaluate(), new MatchmakedEvaluate()};
        for (MatchmakedEvaluate evaluate : evaluates) {
            evaluate.setDemandId(id);
            evaluate.setUserId(1);
            evaluate.setCreateTime(LocalDateTime.now());
            evaluateService.save(evaluate);
        }
        assertEquals("管理员", demands.findDemandEvaluate(id).getRecords().get(0).getUsername());
        assertTrue(demands.offlineEvalute(evaluates[0].getId().intValue()));
        assertEquals(List.of(evaluates[1].getId()),
                demands.findDemandEvaluate(id).getRecords().stream().map(MatchmakedEvaluate::getId).collect(toList()));
    }

    /**
     * The enrollment is added for a fresh user on an order-type demand. Stepping its status
     * through 2, 1, 3 and 4 must store each value in turn.
     */
    @Test
    void auditNoticeGoesToTheEnrolledSupplier() {
        MatchmakedDemandEnrollServiceExport enrolls = dubbo(MatchmakedDemandEnrollServiceExport.class);
        Integer demandId = saved(2).getId();
        int supplier = signIn().get("id").asInt();
        MatchmakedDemandEnroll enroll = new MatchmakedDemandEnroll();
        enroll.setDemandId(demandId);
        enroll.setUserId(supplier);
        enroll.setStatus(1);
        enrolls.add(enroll);
        MatchmakedDemandEnrollExtend query = new MatchmakedDemandEnrollExtend();
        query.setDemandId(demandId);
        assertEquals(1, enrolls.findPage(query).getTotal());

        for (int status : new int[]{2, 1, 3, 4}) {
            MatchmakedDemandEnrollDTO dto = new MatchmakedDemandEnrollDTO();
            dto.setId(enrolls.findListByDemandId(demandId).get(0).getId());
            dto.setStatus(status);
            enrolls.update(dto);
            assertEquals(status, enrolls.findListByDemandId(demandId).get(0).getStatus());
        }
        List<MatchmakedNotify> notices = notifyService.list(new LambdaQueryWrapper<MatchmakedNotify>()
                .eq(MatchmakedNotify::getUserId, supplier).orderByAsc(MatchmakedNotify::getId));
        // Of the four updates, only two leave a notice for the enrolled user, success first and
        // refusal second. The first notice points back to the demand as its source.
        assertEquals(List.of("订单对接审核成功", "订单对接审核拒绝"), notices.stream().map(MatchmakedNotify::getContent).collect(toList()));
        assertEquals(demandId, notices.get(0).getSourceId());
    }

    /**
     * Status 1 is DEMAND_PUBLISHED, and type 1 or 2 is DEMAND or ORDER. The owner is left unset
     * for the caller to decide.
     */
    private static MatchmakedDemand demand(String name, int type) {
        MatchmakedDemand demand = new MatchmakedDemand();
        demand.setName(name);
        demand.setDemandType(type);
        demand.setStatus(1);
        demand.setEndTime(END);
        return demand;
    }

    /**
     * The owner is user 1, and the demand is added in-process; the test then relies on add having
     * filled in the generated id.
     */
    private MatchmakedDemand saved(int type) {
        MatchmakedDemand demand = demand("需求" + code(), type);
        demand.setUserId(1);
        demandService.add(demand);
        return demand;
    }

    /**
     * A null parentId makes a top-level comment. Passing an existing comment's id makes a reply,
     * and save fills in the new id the caller reads.
     */
    private MatchmakedComment comment(Integer demandId, Long parentId, String nickname) {
        MatchmakedComment comment = new MatchmakedComment();
        comment.setDemandId(demandId);
        comment.setParentId(parentId);
        comment.setNickname(nickname);
        comment.setCreateTime(LocalDateTime.now());
        commentService.save(comment);
        return comment;
    }

    /**
     * Read-modify-write of the stick_num row by key, saved back through updateById.
     */
    private void setStickNum(String value) {
        MatchmakedConfig config = configService.findByKey(ConfigEnum.STICK_NUM);
        config.setValue(value);
        configService.updateById(config);
    }
}

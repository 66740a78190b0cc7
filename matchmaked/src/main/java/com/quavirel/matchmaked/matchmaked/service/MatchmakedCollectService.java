/*
 * Service contract for collection records. It adds removal, counting by type and source, and
 * per-user flag checks to the generic service operations.
 */
package com.quavirel.matchmaked.matchmaked.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.quavirel.matchmaked.matchmaked.entity.MatchmakedCollect;

/**
 * <p>
 * 信息收藏 服务类
 * </p>
 *
 */
public interface MatchmakedCollectService extends IService<MatchmakedCollect> {

    Boolean removeFromCollect(MatchmakedCollect matchmakedCollect);

    int countByTypeAndSourceId(Integer type, Integer sourceId);

    /**
     * The demand check also takes a demand type, while the supplier check needs only the supplier
     * id and the user id.
     */
    boolean getDemandCollectFlag(Integer demandType, Integer demandId, Integer userId);

    boolean getSupplierCollectFlag(Integer supplierId, Integer userId);

}

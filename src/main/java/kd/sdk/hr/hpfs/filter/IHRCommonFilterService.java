package kd.sdk.hr.hpfs.filter;

import java.util.Map;
import java.util.Set;

/**
 * 通用过滤服务扩展：哪些字段是历史字段
 */
public interface IHRCommonFilterService {
    /**
     * @return 表单标识 -> 历史字段路径集合
     */
    Map<String, Set<String>> hisFieldsMap();
}

package kd.hr.hpfs.business.perchg.parser;

/**
 * @description 执行器回调接口
 */
@Deprecated
public interface ExecCallBack {
    /**
     * 执行回调业务
     */
    void call();
}

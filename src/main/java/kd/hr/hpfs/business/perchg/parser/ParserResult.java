/*
 * Pairs a deferred action with a parameter map. A caller stores an ExecCallBack and later runs it
 * through execute, while the parameters travel in a map that starts as an empty ConcurrentHashMap
 * and can be replaced whole.
 */
package kd.hr.hpfs.business.perchg.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.sdk.annotation.SdkDeprecated;

/**
 * @description 解析结果封装类（POJO）
 * @className ParserResult
 */
@SdkDeprecated
@Deprecated
public class ParserResult {

    private ExecCallBack callBack;
    private Map<String, Object> parserParam = new ConcurrentHashMap<>();

    public ParserResult(){
    }

    /**
     * setCallBack must be called first; with no callback stored, this call throws a
     * NullPointerException.
     */
    public void execute(){
        callBack.call();
    }

    public void setCallBack(ExecCallBack callBack) {
        this.callBack = callBack;
    }

    public Map<String, Object> getParserParam() {
        return parserParam;
    }

    public void setParserParam(Map<String, Object> parserParam) {
        this.parserParam = parserParam;
    }

}

/*
 * Stand-in for the host platform: the outcome of an operation and its error messages.
 */
package kd.bos.entity.operate.result;

import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {
    private final List<IOperateInfo> errors;

    public OperationResult(List<IOperateInfo> errors) {
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public String getMessage() {
        return errors.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(";"));
    }
}

package com.renlelio.mkey.sof.constant;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Result codes of the certificate server (numeric strings) and the SDK result each stands for.
 */
public enum ResultConverter {

    NET_SUCCESS("0", ResultCode.SAR_OK),
    NET_OPR_FAILURE("1", ResultCode.SAR_UNKNOWN_ERR),
    /**
     * A pending server answer ("2") also maps to SAR_OK, so callers see it as success.
     */
    NET_APP_TO_BE_EFFECTIVE("2", ResultCode.SAR_OK),
    NET_PARAM_ERROR("3", ResultCode.SAR_IN_DATA_ERR),
    NET_CONNECT_ERROR("-1", ResultCode.SAR_NET_CONNECT_TIMEOUT);

    private final String code;
    private final ResultCode resultCode;

    ResultConverter(String code, ResultCode resultCode) {
        this.code = code;
        this.resultCode = resultCode;
    }

    public String getCode() {
        return code;
    }

    /** The SDK result of a server answer, or null when its code has no mapping. */
    public static ResultVo toResultVo(NetResultVo netResultVo) {
        // A null answer gives null here. convert turns it into SAR_UNKNOWN_ERR.
        if (netResultVo == null) {
            return null;
        }
        for (ResultConverter item : values()) {
            // A null server code equals none of the entries, so it ends as unmapped.
            if (item.code.equals(netResultVo.getResultCode())) {
                ResultVo resultVo = new ResultVo();
                resultVo.setResultCode(item.resultCode.getCode());
                String desc = netResultVo.getResultDesc();
                // A null or empty server description is replaced by the SDK's own one.
                resultVo.setResultDesc(desc == null || desc.length() == 0 ? item.resultCode.getDesc() : desc);
                return resultVo;
            }
        }
        return null;
    }

    /** As toResultVo, with SAR_UNKNOWN_ERR and the server's description for an unmapped code. */
    public static ResultVo convert(NetResultVo netResultVo) {
        ResultVo resultVo = toResultVo(netResultVo);
        if (resultVo == null) {
            resultVo = new ResultVo();
            resultVo.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
            // Unlike toResultVo, the server description is kept as it is, even when null or empty.
            // Example: code "7" with "busy" gives 0x0B000001 and "busy".
            resultVo.setResultDesc(netResultVo == null ? ResultCode.SAR_UNKNOWN_ERR.getDesc() : netResultVo.getResultDesc());
        }
        return resultVo;
    }
}

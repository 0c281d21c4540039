/*
 * Pairs each SDK result with an integer code and a Chinese description. getValue and getCode
 * return the same number, so either one can be compared with SAR_OK's zero.
 */
package com.renlelio.mkey.sof.constant;

/**
 * Result codes of the SDK's public API; SAR_OK (0) means success.
 */
public enum ResultCode {

    SAR_OK(0, "成功"),
    SAR_UNKNOWN_ERR(0x0B000001, "未知错误"),
    SAR_IN_DATA_ERR(0x0B000002, "输入参数错误"),
    SAR_NOT_INITIALIZE(0x0B000003, "未初始化"),
    SAR_NET_CONNECT_TIMEOUT(0x0B000004, "网络连接超时"),
    SAR_USER_CANCEL_OPERATION_RESULTCODE(0x0B000005, "用户取消操作"),
    SAR_PIN_LOCKED(0x0B000010, "证书密码已锁定"),
    /**
     * This description ends with a colon, which leaves room for a count of remaining tries to
     * follow it.
     */
    SAR_PIN_VERIFY_FAILED(0x0B000011, "证书密码错误，剩余次数："),
    SAR_CERT_NOT_EXIST(0x0B000020, "证书不存在"),
    SAR_CERT_NOT_FOUNT(0x0B000021, "未找到证书"),
    SAR_CERT_CODED_ERR(0x0B000022, "证书编码错误"),
    SAR_SIGNATURE_FAILED(0x0B000030, "签名失败"),
    SAR_SIGNATURE_VERIFY_FAILED(0x0B000031, "验证签名失败"),
    SAR_ASYM_ENC_FAILED(0x0B000040, "非对称加密失败"),
    SAR_ASYM_DEC_FAILED(0x0B000041, "非对称解密失败");

    private final int value;
    private final String desc;

    ResultCode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}

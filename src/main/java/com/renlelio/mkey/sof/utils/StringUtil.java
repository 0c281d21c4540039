/*
 * Validates parameter maps into a ResultVo and converts between strings and bytes, falling back
 * instead of throwing where it can.
 */
package com.renlelio.mkey.sof.utils;

import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.entity.ResultVo;

import java.util.Map;

/**
 * Parameter checks and string helpers.
 */
public class StringUtil {

    /** SAR_OK when every value is present and not empty, otherwise SAR_IN_DATA_ERR naming the first missing one. */
    public static ResultVo checkParams(Map<String, Object> params) {
        ResultVo resultVo = new ResultVo();
        // The first missing key depends on the map's iteration order: insertion order for a
        // LinkedHashMap, no set order for a HashMap; an empty map gives SAR_OK.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Only null, a zero-length String and a zero-length byte[] count as empty; a blank
            // string such as " " or any other type passes.
            boolean empty = value == null
                    || (value instanceof String && ((String) value).length() == 0)
                    || (value instanceof byte[] && ((byte[]) value).length == 0);
            if (empty) {
                resultVo.setResultCode(ResultCode.SAR_IN_DATA_ERR.getCode());
                // The key follows a full-width colon, so a missing "pin" gives the error text,
                // then "：pin".
                resultVo.setResultDesc(ResultCode.SAR_IN_DATA_ERR.getDesc() + "：" + entry.getKey());
                return resultVo;
            }
        }
        resultVo.setResultCode(ResultCode.SAR_OK.getCode());
        resultVo.setResultDesc(ResultCode.SAR_OK.getDesc());
        return resultVo;
    }

    public static ResultVo validate(Map<String, Object> params) {
        return checkParams(params);
    }

    /** null for null text. */
    public static byte[] getBytes(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return text.getBytes(charset);
        } catch (Exception e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing.
            return text.getBytes();
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Upper-case hex of the bytes. */
    public static String bytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps the byte unsigned, so -1 prints as "FF"; {0x0A, -1} becomes
            // "0AFF", two characters per byte.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

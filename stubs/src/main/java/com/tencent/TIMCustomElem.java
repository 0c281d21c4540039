// Stand-in: Tencent IM message types bundled with iLive, not served by any registry (see README, Stand-ins).
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public byte[] getData() {
        return data;
    }
}

// Stand-in: Tencent IM message types bundled with iLive, not served by any registry (see README, Stand-ins).
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {
    private TIMGroupSystemElemType subtype;

    public TIMGroupSystemElem() {
        type = TIMElemType.GroupSystem;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }
}

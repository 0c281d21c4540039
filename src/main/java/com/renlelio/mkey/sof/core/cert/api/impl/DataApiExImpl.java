package com.renlelio.mkey.sof.core.cert.api.impl;

import com.renlelio.mkey.sof.cert.device.DataApiEx;

/**
 * The locator's extra data service.
 */
public class DataApiExImpl implements DataApiEx {
}

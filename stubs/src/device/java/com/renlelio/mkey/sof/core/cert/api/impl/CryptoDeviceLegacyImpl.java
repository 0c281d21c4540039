// Stand-in: the key device of secure_switch "0", the same device (see README, Stand-ins).
package com.renlelio.mkey.sof.core.cert.api.impl;

/**
 * The same key device under the other switch value.
 */
public class CryptoDeviceLegacyImpl extends CryptoDeviceImpl {
}

/*
 * Reports the face-login state: -1 when the face plugin checked at construction is disabled,
 * otherwise 1 if the stored face-login value is "1" and 0 for anything else.
 */
package com.quaralia.zb.model;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.zb.impl.ISecuritySetting;

public class SecuritySettingModel implements ISecuritySetting.IModel {

    private boolean faceEnable;

    public SecuritySettingModel() {
        faceEnable = AppConfig.getInstance().isPluginEnabled("iflyface");
    }

    @Override
    public int getFaceLoginState() {
        if (faceEnable) {
            return "1".equals(com.quaralia.core.config.AppConfig.getConfigValue(UserCardKeys.getFaceLoginKey())) ? 1 : 0;
        } else {
            return -1;
        }
    }
}

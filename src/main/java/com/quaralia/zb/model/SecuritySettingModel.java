package com.quaralia.zb.model;

import com.quaralia.app.project.config.ProjectKeys;
import com.quaralia.core.storage.LocalStore;
import com.quaralia.core.util.config.AppConfig;
import com.quaralia.zb.impl.ISecuritySetting;

public class SecuritySettingModel implements ISecuritySetting.IModel {

    private boolean faceEnable;

    public SecuritySettingModel() {
        faceEnable = AppConfig.getInstance().getBoolean("iflyface");
    }

    /**
     * Returns -1 when "iflyface" is off. Otherwise it returns 1 only when the stored value is
     * exactly "1", and 0 in every other case.
     */
    @Override
    public int getFaceLoginState() {
        if (faceEnable) {
            return "1".equals(LocalStore.getString(ProjectKeys.getFaceLoginKey())) ? 1 : 0;
        } else {
            return -1;
        }
    }
}

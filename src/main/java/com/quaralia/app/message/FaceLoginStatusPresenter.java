/*
 * Reports the face-login switch to the security settings screen as three states. Whether the face
 * plugin is enabled is checked once, when the object is built, while the stored switch is read
 * again on every call.
 */
package com.quaralia.app.message;

import com.quaralia.app.contract.SecuritySettingContract;
import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppConfig;

/**
 * 人脸登录 model 判断人脸登录开关状态：未启用iflyface时返回-1，否则根据保存的配置返回1或0
 */

public class FaceLoginStatusPresenter implements SecuritySettingContract.SecuritySettingModel {

    /**
     * Captured once, so a plugin state change after construction is not seen by this instance.
     */
    private boolean isObtainIFlyFace;


    public FaceLoginStatusPresenter() {
        isObtainIFlyFace = AppConfig.getInstance().isPluginEnabled("iflyface");
    }

    @Override
    public int getFaceLoginState() {
        if (!isObtainIFlyFace) {
            return -1;
        } else {
            // Only the exact string "1" counts as on; null, an empty string or any other value
            // gives 0.
            if ("1".equals(ConfigStore.getConfigValue(UserCardKeys.getFaceLoginKey()))) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

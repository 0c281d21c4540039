/*
 * Reports the face-login setting as one of three states: -1 when the iflyface plugin is disabled
 * (checked once, at construction), otherwise 1 if the stored face-login value equals "1" and 0 for
 * any other or missing value.
 */
package com.quaralia.dl.model;

import com.quaralia.app.project.config.UserCardKeys;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.dl.impl.ISecuritySetting;

public class SecuritySettingModel implements ISecuritySetting.IModel {
	private boolean faceEnable;

	public SecuritySettingModel() {
		faceEnable = CommonInfo.getInstance().isPluginEnabled("iflyface");
	}

	@Override
	public int getFaceLoginState() {
		if (!faceEnable) {
			return -1;
		}
		return "1".equals(AppConfig.getValue(UserCardKeys.getFaceLoginKey())) ? 1 : 0;
	}
}

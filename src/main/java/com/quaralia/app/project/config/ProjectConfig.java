package com.quaralia.app.project.config;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;

/**
 * Holds the app keys read from string resources. switchServer picks one of them by typeFlag: "1"
 * gives tbKey, "2" gives zbKey, "3" gives gzKey, and anything else gives appKey.
 */
public class ProjectConfig {
    /**
     * These fields are read once when the singleton is built, so FrmApplication must already hold a
     * context when getInstance() is first called.
     */
    public String tbKey = FrmApplication.getContext().getString(R.string.key_tb);
    public String zbKey = FrmApplication.getContext().getString(R.string.key_zb);
    public String gzKey = FrmApplication.getContext().getString(R.string.key_gz);
    public String appKey = FrmApplication.getContext().getString(R.string.app_key);

    private static ProjectConfig instance;

    /**
     * Double-checked lazy init. The field is not volatile, so the null check outside the lock does
     * not by itself guarantee that another thread sees a fully built instance.
     */
    public static ProjectConfig getInstance(){
        if (instance == null) {
            synchronized (ProjectConfig.class) {
                if (instance == null) {
                    instance = new ProjectConfig();
                }
            }
        }
        return instance;
    }

    private ProjectConfig(){}
}

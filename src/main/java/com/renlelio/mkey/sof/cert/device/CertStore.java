package com.renlelio.mkey.sof.cert.device;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;

import java.util.List;

/**
 * The SDK's local store (application_info, container_info, mkey_info).
 */
public interface CertStore {

    /** null when the application is not stored. */
    AppInfo getAppInfo(String appId);

    /**
     * CertRequestHelper calls this with the object getAppInfo returned, after setting IsPinSet to
     * 1.
     */
    void saveAppInfo(AppInfo appInfo);

    /** null when the container is not stored. */
    ContainerInfo queryContainer(String appId, String containerName);

    ContainerInfo getContainerInfo(String appId, String containerName);

    ContainerInfo getThresholdInfo(String appId, String containerName);

    List<ContainerInfo> listContainers(String appId);

    /**
     * CertRequestHelper passes both rows queryContainer found and rows it just built, so this must
     * insert or update.
     */
    void saveContainer(ContainerInfo containerInfo);

    void deleteContainer(String appId, String containerName);

    /** Stores the PIN hash and the time it was cached. */
    void updatePinCache(String appId, String pinHash);

    MKeyInfo getMKeyInfo();

    void saveMKeyInfo(MKeyInfo mKeyInfo);
}

/*
 * Binder stub that reports the SDK version and build time from SysApi, logging each value; each
 * method calls SysApi twice, once for the log and once for the return.
 */
package elrodex;

import android.os.RemoteException;

import app.common.RcsLog;

import com.hihonor.rcs.commonInterface.IfRcsUtilsService;
import com.hihonor.rcs.system.SysApi;

public class RcsUtilsServiceImpl extends IfRcsUtilsService.Stub {

  @Override
  public String getSDKVersion() throws RemoteException {
    RcsLog.logInfoIfEnabled("RcsUtilsServiceImpl", SysApi.getSDKVersion());
    return SysApi.getSDKVersion();
  }

  @Override
  public String getSDKBuildTime() throws RemoteException {
    RcsLog.logInfoIfEnabled("RcsUtilsServiceImpl", SysApi.getSDKBuildTime());
    return SysApi.getSDKBuildTime();
  }
}

/*
 * Answers the messaging layer's local block-list query by passing the number to
 * CommonMethodUtils.isNumberInBlackList, logging the boolean and returning it unchanged.
 */
package elrodex;

import app.common.CommonMethodUtils;
import app.common.RcsLog;

import com.hihonor.rcs.utils.MessageUtil;

public class BlackListCallbackImpl implements MessageUtil.LocalBlackListCallback {

  @Override
  public boolean getIsNumberInLocalBlackList(String number) {
    boolean result = CommonMethodUtils.isNumberInBlackList(number);
    RcsLog.logInfoIfEnabled("LocalBlackListImpl",
        "getIsNumberInLocalBlackList result = " + result);
    return result;
  }

}

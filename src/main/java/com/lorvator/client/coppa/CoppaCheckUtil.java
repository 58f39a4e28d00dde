/*
 * Guards actions that COPPA compliance forbids: in compliance mode, checkCoppaThrowIfTrue throws
 * an unchecked exception carrying the given action name.
 */
package com.lorvator.client.coppa;

import com.lorvator.client.LorvatorApplication;

public class CoppaCheckUtil {

  private CoppaCheckUtil() {}

  public static void checkCoppaThrowIfTrue(final String prohibitedCoppaActionName) {

    if (LorvatorApplication.getInstance().getEnv().isCoppaCompliance()) {

      throw new CoppaComplianceException(prohibitedCoppaActionName);

    }
  }


}

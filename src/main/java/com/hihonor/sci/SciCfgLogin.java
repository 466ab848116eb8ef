/*
 * Holds three public long login settings, which the constructor sets to zero.
 */
package com.hihonor.sci;

public class SciCfgLogin {
	
	 public long autoLogin;
	 public long remPass;
	 public long verified;
	
	public SciCfgLogin() {
		autoLogin = 0;
		remPass = 0;
		verified = 0;
	}
	
}

/*
 * Screens the login-verify response with checkResult, then leaves parsing and its code 99 fallback
 * to transResult. The cast holds because transResult parses into the runtime class it is given.
 */
package com.caldatia.platform;

import com.caldatia.platform.content.response.UserLoginVerifyResponseContent;

public abstract class OnUserLoginVerifyListener extends OnListenerBase{
	public abstract void finishLoginVerify(UserLoginVerifyResponseContent responseContent);
	
	void Process(String result){
		UserLoginVerifyResponseContent responseContent =new UserLoginVerifyResponseContent();
		if(checkResult(result, responseContent)){
			responseContent=(UserLoginVerifyResponseContent)transResult(result, responseContent);
		}
		finishLoginVerify(responseContent);
	}
}

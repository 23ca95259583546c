/*
 * Turns the raw response string for a hand registration into a UserHandRegisterResponseContent.
 * The result is then handed to finishHandRegister, which the game implements.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResponseState;
import com.caldatia.platform.content.response.UserHandRegisterResponseContent;
import com.google.gson.Gson;

/**
 * 手动注册回调抽象实现
 *
 */
public abstract class OnHandRegListener extends OnListenerBase{

	@Override
	void Process(String mesage) {
		UserHandRegisterResponseContent result = new UserHandRegisterResponseContent();
		try {
			// The body is parsed with Gson only when checkResult passes; otherwise the result
			// object is delivered as checkResult left it.
			if(checkResult(mesage, result)){
				result = new Gson().fromJson(mesage, result.getClass());
			}
		} catch (Exception e) {
			// Any parsing failure becomes code 99 instead of propagating, so finishHandRegister is
			// still called.
			ResponseState responseState = ResponseState.GetDefaultState();
			responseState.setCode(99);
			responseState.setMsg("网络错误");
			result.setState(responseState);
			if(mesage == null){
				Log.v("解析json报错","");
			}
			else 
				Log.v("解析json报错",mesage);
			
		}
		finishHandRegister(result);
	}

	/**
	 * 重写该方法，得到注册信息
	 * @param result 注册返回结果
	 */
	public abstract void finishHandRegister(UserHandRegisterResponseContent result);
}

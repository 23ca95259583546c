/*
 * Parses the init response and, when its code is success, starts the payment library. It passes
 * the returned app id, the Activity stored on the handler and the cached screen orientation.
 * finishInit then receives the response state whether parsing succeeded or failed.
 */
package com.caldatia.platform;

import android.util.Log;

import com.caldatia.platform.content.response.ResInitIappayApi;
import com.caldatia.platform.content.response.ResponseState;
import com.google.gson.Gson;
import com.fentenix.sdk.main.FenteNix;

public abstract class OnInitSdkListener extends OnListenerBase{

	@Override
	void Process(String mesage) {
		ResInitIappayApi result = new ResInitIappayApi();
		try {
			if(checkResult(mesage, result)){
				result = new Gson().fromJson(mesage, result.getClass());
				if(result.getState().getCode() == ResponseState.SUCCESS){
					//初始化IAppPay
					String ibAppID = result.getData().getIbAppID();
					// Uses the Activity that GameSDK.initIappayApi stored on the handler before
					// starting the request thread.
					FenteNix.init(asyncThreadHandler.getActivity(), GameSDK.screenOrientation, ibAppID);
				}
			}
		} catch (Exception e) {
			// Errors, including a failure inside the library init, become code 99 with the raw
			// message appended.
			ResponseState responseState = ResponseState.GetDefaultState();
			responseState.setCode(99);
			responseState.setMsg("解析异常"+mesage);
			
			result.setState(responseState);
			
			if(mesage == null){
				Log.v("解析json报错","");
			}
			else {
				Log.v("解析json报错",mesage);
			}
		}
		finishInit(result.getState());
	}

	/**
	 * 重写该方法，得到初始化结果
	 * @param result 初始化返回结果
	 */
	public abstract void finishInit(ResponseState result);
}

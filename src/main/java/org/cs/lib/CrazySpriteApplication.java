/*
 * Installs the crash handler singleton with the application context at process start.
 */
package org.cs.lib;

import android.app.Application;

public class CrazySpriteApplication extends Application{
	
	@Override
	public void onCreate(){
		super.onCreate();
		CrazySpriteCrashHandler handler = CrazySpriteCrashHandler.getInstance();
		handler.init(getApplicationContext());
	}

}

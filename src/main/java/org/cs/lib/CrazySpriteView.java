/*
 * Hosts the game's OpenGL ES 2.0 surface and forwards its lifecycle, touches and messages to the
 * native engine. init installs an ES 2.0 context factory, a config chooser and a Renderer whose
 * frame and size callbacks call CrazySpriteLib. It also sets the static handler and mainView that
 * static callers go through. Touch input and handler messages reach the engine through queueEvent,
 * so native calls run on the GL thread in the order they were queued. A CrazySpriteEditText set
 * through setTextField takes soft-keyboard input, and handler messages show and hide the keyboard.
 */
package org.cs.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvitra.manghuangji.MangHuangJiApp;
import com.fenvitra.manghuangji.util.DJLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class CrazySpriteView extends GLSurfaceView  {
	private static final String TAG = CrazySpriteView.class.getCanonicalName();
	/**
	 * These codes share one switch with the app class's channel codes, so all of them must be
	 * distinct compile-time constants; a duplicate case label would not compile.
	 */
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private static final int HANDLER_TIMER_RENDER_FRAME = 4;

	public static final int HANDLER_SHOW_GAME_EXIT_DIALOG = 5;

	/**
	 * Both are static and each view's init overwrites them. The static keyboard methods and every
	 * handler case therefore act on the most recently constructed view.
	 */
	public static CrazySpriteView mainView;
	public static Handler       handler;
	/**
	 * Kept so other code can reach the Renderer, for example to set its isExit flag.
	 */
	public Renderer mRenderer;
	private CrazySpriteEditText mTextField;
	/**
	 * Static, so the newest view's wrapper is the one attached by the handler cases and by
	 * setTextField.
	 */
	private static TextInputWraper textInputWraper;

	public CrazySpriteView(Context context) {
		super(context);
		init(false, 0, 0);
	}

	public CrazySpriteView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		init(translucent, depth, stencil);
	}
	
	/**
	 * Down state for pointer ids 0 to 31, every id a MotionEvent gives. lastX and lastY use the
	 * same indices.
	 */
	private boolean[] lastDown = new boolean[32];
    
    private void init(boolean translucent, int depth, int stencil) {
        for (int i = 0; i < lastDown.length; ++i) {
            lastDown[i] = false;
        }
    	
		if (translucent) {		
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);		
		}

		/* Setup the context factory for 2.0 rendering.
		 * See ContextFactory class definition below
		 */
		setEGLContextFactory(new ContextFactory());

		/* We need to choose an EGLConfig that matches the format of
		 * our surface exactly. This is going to be done in our
		 * custom config chooser. See ConfigChooser class definition
		 * below.
		 */
		ConfigChooser chooser = null;
		// Translucent surfaces need 8 alpha bits, so they ask for RGBA 8888; otherwise RGB 565
		// with no alpha is required. The chooser matches these color sizes exactly.
		if( translucent )
			chooser = new ConfigChooser(8, 8, 8, 8, depth, stencil);
		else
			chooser = new ConfigChooser(5, 6, 5, 0, depth, stencil);

		setEGLConfigChooser(chooser);

		/* Set the renderer responsible for frame rendering */
		mRenderer = new Renderer();
		// The EGL factory and config chooser must be set before setRenderer, because GLSurfaceView
		// rejects those setters once a renderer exists.
		setRenderer(mRenderer);
		// Needed so requestFocus on this view works in touch mode, as done by setTextField and by
		// the EditText's Back handling.
		setFocusableInTouchMode(true);
		
		textInputWraper = new TextInputWraper(this);
        
		// Bound to the looper of the thread running init. Static callers post here, so keyboard
		// and focus work runs on that thread rather than on the caller's.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case HANDLER_OPEN_IME_KEYBOARD:
					// Focus must be gained before the keyboard is shown. The watcher is detached
					// while the text is cleared, so the clearing edit is not reported to the
					// wrapper, then reattached for typing.
					if( mTextField != null && mTextField.requestFocus()) {
                        mTextField.removeTextChangedListener(textInputWraper);
                        mTextField.setText("");
                        mTextField.addTextChangedListener(textInputWraper);
						
						InputMethodManager imm = (InputMethodManager)mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mTextField, 0);
						DJLog.d("GLSurfaceView", "showSoftInput");
					}
					break;
				// Detaching the watcher first keeps edits made while the keyboard hides from being
				// forwarded.
				case HANDLER_CLOSE_IME_KEYBOARD:
					if(mTextField != null){
						mTextField.removeTextChangedListener(textInputWraper);
						InputMethodManager imm2 = (InputMethodManager)mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm2.hideSoftInputFromWindow( mTextField.getWindowToken(), 0);
						DJLog.d("GLSurfaceView", "HideSoftInput");
					}
					break;
				case HANDLER_TIMER_RENDER_FRAME:
					requestRender();
					break;
				case HANDLER_SHOW_GAME_EXIT_DIALOG:
					// Engine calls made from the handler's thread are wrapped in queueEvent so
					// they run on the GL thread, like the render and touch calls.
					mainView.queueEvent(new Runnable(){
						public void run() {
							CrazySpriteLib.nativeSendGameEvent("EXIT_GAME_DIALOGUE_SHOW", "");
			            }
					});
					break;
				case MangHuangJiApp.CHANNEL_SEND_VERCODE: // 发送APK版本信息
					mainView.queueEvent(new Runnable(){
						public void run() {
							// The platform ID string is parsed to int here; a non-numeric value
							// throws NumberFormatException on the GL thread.
							CrazySpriteLib.nativeSendAPKVersion(Integer.parseInt(MangHuangJiApp.mhj.GetPlatformID()),MangHuangJiApp.mVersionName,MangHuangJiApp.mVersionCode,MangHuangJiApp.mhj.GetPlatformParam1(),MangHuangJiApp.mhj.GetPlatformParam2());
			            }
					});
					break;
				case MangHuangJiApp.CHANNEL_LOGIN_COMPLETE: // 登录
					mainView.queueEvent(new Runnable(){
						public void run() {
							// The phone details are joined into one value with the "@#(" separator
							// in this fixed order, so each field keeps a fixed position within the
							// value.
							CrazySpriteLib.nativeSendGameEvent("SG_PHONE_INFO", MangHuangJiApp.mVersionName +
									"@#(" + MangHuangJiApp.mVersionCode + "@#(" + MangHuangJiApp.mModel + "@#(" + MangHuangJiApp.mOSVersion +
									"@#(" + MangHuangJiApp.mIMEI + "@#(" + MangHuangJiApp.mOpName + "@#(" + MangHuangJiApp.mNetworkType +
									"@#(" + MangHuangJiApp.mWifiOrMobile + "@#(" + MangHuangJiApp.mMobileType);
			            }
					});
					//平台13不发送此消息
					if(!("13".equals(MangHuangJiApp.mhj.GetPlatformID()))){
						// Queued after the phone-info runnable, so the engine receives
						// SG_PHONE_INFO before SG_LOGIN.
						mainView.queueEvent(new Runnable(){
							public void run() {
								CrazySpriteLib.nativeSendGameEvent("SG_LOGIN", MangHuangJiApp.mSid);
				            }
						});
					}
					break;
				case MangHuangJiApp.CHANNEL_PAY_COMPLETE: // 支付
					mainView.queueEvent(new Runnable(){
						public void run() {
							CrazySpriteLib.nativeSendGameEvent("SG_PAY", MangHuangJiApp.mOrderID);
			            }
					});
					break;
				}
			}
		};
		
		// Multi-touch tracking is the default; setInputPointSingle switches onTouchEvent to
		// primary-pointer-only mode.
		mInputPointSingle = false;
		
		mainView = this;
	}
	
	
	@Override
	public void onPause() {
		// Queued before super.onPause, so the focus cancel enters the GL thread's queue ahead of
		// the pause request.
		queueEvent(new Runnable(){
            public void run() {
            	CrazySpriteLib.nativeGuiControlCancelFocus();
            }
	   });
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public TextView getTextField() { return mTextField; }
    
    /**
     * A null field is stored without any wiring. Otherwise the wrapper handles editor actions, the
     * field gets this view for its Back handling, and this view takes focus.
     */
    public void setTextField(CrazySpriteEditText textField) {
        mTextField = textField;
		if(mTextField != null && textInputWraper != null) {
	        mTextField.setOnEditorActionListener(textInputWraper);
	        mTextField.setMainView(this);
			requestFocus();
		}
    }
    
	/**
	 * Static so it can be called without a view reference. It throws NullPointerException if no
	 * view has run init, because handler is still null. The actual work happens later on the
	 * handler's thread.
	 */
	public static void  openIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		handler.sendMessage(msg);
	}
	
	public static void closeIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		handler.sendMessage(msg);
	}

	/**
	 * GLSurfaceView calls these on its GL thread. isExit is checked after each native render, so
	 * the exit call follows a completed frame.
	 */
	static class Renderer implements GLSurfaceView.Renderer {
		public boolean isExit = false;
		public void onDrawFrame(GL10 gl) {
			CrazySpriteLib.nativeRender();
			if(isExit){
				CrazySpriteActivity.ExitGame();
			}
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			DJLog.d("Render", "Surface changed");
			// nativeInit runs on every size change, not only the first, each time with the new
			// width and height.
			CrazySpriteLib.nativeInit(width, height);
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			DJLog.d("Render", "Surface created");
		}
	}

	/**
	 * Requests an ES 2.0 context. EGL10 has no constant for the client-version attribute, so it is
	 * declared here.
	 */
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            DJLog.d(TAG, "creating OpenGL ES 2.0 context");
            // Errors left by earlier EGL calls are logged and cleared first, so the check after
            // creation reports only what eglCreateContext raised.
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        	
        }
    }

	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// eglGetError returns the pending error and resets it, so the loop logs each reported code
		// in hex until it reads EGL_SUCCESS.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			DJLog.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
			}
		}
	private boolean mInputPointSingle;
	
	/**
	 * Switching modes mid-gesture leaves lastDown as it was, because single mode never touches it.
	 */
	public void setInputPointSingle( boolean single ) {
		mInputPointSingle = single;
	}
	
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// The raw action is compared here, so pointer-down and pointer-up actions match no branch.
    	// Only the primary pointer is reported, always as id 0.
    	if( mInputPointSingle ) {
    		final int action = event.getAction();
    		
			// Coordinates are read now, because the runnable runs later on the GL thread and must
			// carry this event's values.
			final int x = Math.round(event.getX());
			final int y = Math.round(event.getY());
			
	        if (action == MotionEvent.ACTION_DOWN) {
	            queueEvent(new Runnable(){
	                public void run() {
	                	CrazySpriteLib.nativePointerPressed(0,x, y);
	                }
		        });
	        } else if (action == MotionEvent.ACTION_MOVE) {
	            queueEvent(new Runnable(){
	                public void run() {
	                	CrazySpriteLib.nativePointerDragged(0, x, y);
	                }
	            });
	        } else if (action == MotionEvent.ACTION_UP) {
	            queueEvent(new Runnable(){
	                public void run() {
	                	CrazySpriteLib.nativePointerReleased(0,x, y);
	                }
	            });
	            
	        }
	    	
	    	return true;
    	}
	    
        int action = event.getAction();

        // ACTION_DOWN is reported as id 0 and marked down, so a later ACTION_UP releases it.
        if (action == MotionEvent.ACTION_DOWN) {
            final int x = Math.round(event.getX());
            final int y = Math.round(event.getY());
            lastDown[0] = true;
            queueEvent(new Runnable(){
                public void run() {
                	CrazySpriteLib.nativePointerPressed(0,x, y);
                }
	        });
        }
        
        int PointerCount = event.getPointerCount();
        
        // For a later finger the pointer index sits in the action's high bits. For example, action
        // 0x0105 masks to ACTION_POINTER_DOWN (5), and (0x0100 >> 8) gives index 1, whose
        // getPointerId is the id sent.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            int idx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            final int id = event.getPointerId(idx);
            final int x = Math.round(event.getX(idx));
            final int y = Math.round(event.getY(idx));
            
            // Ids from getPointerId index lastDown, lastX and lastY directly, so they must be
            // below 32.
            lastDown[id] = true;
            
            queueEvent(new Runnable(){
                public void run() {
                	CrazySpriteLib.nativePointerPressed(id,x, y);
                }
            });
        }
        
        // Every event, downs and ups included, sends a drag for each pointer it carries. A pointer
        // just pressed therefore gets a press followed by a drag at the same point.
        for (int idx=0; idx<PointerCount; ++idx) {
            final int id = event.getPointerId(idx);
            final int x = Math.round(event.getX(idx));
            final int y = Math.round(event.getY(idx));
            
            lastX[id] = x;
            lastY[id] = y;
            
            queueEvent(new Runnable(){
                public void run() {
                	CrazySpriteLib.nativePointerDragged(id,x, y);
                }
            });
        }
		
        // Handled after the drag loop, so a lifted finger's last drag is queued before its
        // release.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP){
	        	int idx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            final int id = event.getPointerId(idx);
	            final int x = Math.round(event.getX(idx));
	            final int y = Math.round(event.getY(idx));
	            
	            lastDown[id] = false;
	            
	            lastX[id] = 0;
	            lastY[id] = 0;
	            
	            queueEvent(new Runnable(){
	                public void run() {
	                	CrazySpriteLib.nativePointerReleased(id,x, y);
	                }
	            });
        }
        
        
        // ACTION_UP ends the gesture. Every id still marked down is released at the last finger's
        // position, and its stored state is reset.
        if ((action) == MotionEvent.ACTION_UP){
            final int x = Math.round(event.getX());
            final int y = Math.round(event.getY());
            
        	for( int i = 0;i < lastDown.length;i++ ){
	            if( lastDown[i] == true ) {
		            final int idx = i;
		            
		            queueEvent(new Runnable(){
		                public void run() {
		                	CrazySpriteLib.nativePointerReleased(idx,x, y);
		                }
		            });
		            
		            lastDown[i] = false;
		            lastX[i] = 0;
		            lastY[i] = 0;
	            }
        	}
        }	
		
        return true;
    }
    
    /**
     * Last reported position per pointer id, reset to 0 on release and kept in step with lastDown.
     */
    int lastX[] = new int[32];
    int lastY[] = new int[32];

	/**
	 * Picks an EGLConfig with exact RGBA sizes and at least the requested depth and stencil sizes.
	 */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

		private static int EGL_OPENGL_ES2_BIT = 4;
		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
        /**
         * Base query for eglChooseConfig: at least 4 bits per color channel and ES 2.0 renderable.
         * chooseConfig then narrows the list.
         */
        private static int[] s_configAttribs2 = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };
		/**
		 * Scratch buffer for eglGetConfigAttrib, reused by every findConfigAttrib call.
		 */
		private int[] mValue = new int[1];
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] num_config = new int[1];
			// The first call passes a null array to get only the count, which sizes the array for
			// the second call.
			egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);
			
			int numConfigs = num_config[0];
			
			// Having no ES 2.0 config at all throws. A non-empty list with no exact match instead
			// makes the second chooseConfig return null.
			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);
			
			printConfigs(egl, display, configs);
		
			return chooseConfig(egl, display, configs);
		}

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			// Configs are tried in the order EGL returned them, and the first that matches wins.
			for (EGLConfig config : configs) {
				int depth_siz = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int sten_siz = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				int r,g,b,a;
				// Depth and stencil may exceed the request, but the color sizes must be equal. For
				// example, a request for 5/6/5/0 with depth 16 and stencil 0 accepts RGB 565, no
				// alpha, depth 24, stencil 8, and skips any 8888 config.
				if ((depth_siz >= mDepthSize) && (sten_siz >= mStencilSize)) {
					 r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					 g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					 b = findConfigAttrib(egl, display, config,  EGL10.EGL_BLUE_SIZE, 0);
					 a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
						
						return config;
					}
				}
			}
			return null;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue) {

			// If the attribute can't be read, defaultValue is used (0 in every call here), so a
			// missing depth or stencil size counts as 0 bits.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		/**
		 * Logging only; it runs over every config EGL matched before the choice is made.
		 */
		private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
			int numConfigs = configs.length;
			DJLog.d(TAG, String.format("%d configurations", numConfigs));
			for (int i = 0; i < numConfigs; i++) {
				DJLog.d(TAG, String.format("Configuration %d:\n", i));
				printConfig(egl, display, configs[i]);
			}
		}

		private void printConfig(EGL10 egl, EGLDisplay display,EGLConfig config) {
			int[] attributes = { EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE,
					EGL10.EGL_BLUE_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
					EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID, EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT,
					EGL10.EGL_MAX_PBUFFER_PIXELS, EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE, EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
					0x3030, // EGL_PRESERVED_RESOURCES
					EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE,
					EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE, EGL10.EGL_TRANSPARENT_BLUE_VALUE, 0x3039, // EGL_BIND_TO_TEXTURE_RGB
					0x303A, // EGL_BIND_TO_TEXTURE_RGBA
					0x303B, // EGL_MIN_SWAP_INTERVAL
					0x303C, // EGL_MAX_SWAP_INTERVAL
					EGL10.EGL_LUMINANCE_SIZE, EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RENDERABLE_TYPE, 0x3042 // EGL_CONFORMANT
			};
			// Position i here names attributes[i], so the two arrays must stay in the same order
			// and length.
			String[] names = { "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE",
					"EGL_BLUE_SIZE", "EGL_GREEN_SIZE","EGL_RED_SIZE",
					"EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE","EGL_CONFIG_CAVEAT",
					"EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT",
					"EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH",
					"EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID",
					"EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES",
					"EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE",
					"EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE",
					"EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE",
					"EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA",
					"EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL",
					"EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE",
					"EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE",
					"EGL_CONFORMANT" };
			int[] value = new int[1];
			for (int i = 0; i < attributes.length; i++) {
				int attribute = attributes[i];
				String name = names[i];
				if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
					DJLog.d(TAG, String.format("  %s: %d\n", name, value[0]));
				} else {
					// When a read fails, pending EGL errors are drained so a later checkEglError
					// does not report them.
					while (egl.eglGetError() != EGL10.EGL_SUCCESS)
						;
				}
			}
		}
	}
	
	/**
	 * Static counters shared by all callers; logFrame is meant to be called once per rendered
	 * frame.
	 */
	public static class FPSCounter {

        private static int frames;
        private static long startTime;

        static {
            frames = 0;
            startTime = System.nanoTime();
        }

        public static void logFrame() {
            frames++;
            // Once at least one second (1e9 ns) has passed, the count is logged and both counters
            // restart. For example, 60 calls spread over 1.0 s log "fps: 60".
            if (System.nanoTime()-startTime >= 1000000000l) {
                DJLog.d("FPSCounter", "fps: " + frames);
                frames = 0;
                startTime = System.nanoTime();
            }
        }
    }

    public void insertText(String text) {
    }
	
    public void deleteBackward() {
    }
}

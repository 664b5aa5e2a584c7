/*
 * Collects device facts once, when register is given the Application, and keeps them in static
 * fields that plain getters return. register reads display metrics to work out pixel and dp screen
 * sizes, diagonal inches, a ScreenType, navigation bar height and the starting rotation. It then
 * opens a throwaway EGL pbuffer context to query the GL texture limit and GPU strings, reads the
 * first line of /proc/cpuinfo and /proc/meminfo, and logs the result. Build strings are captured
 * at class load, lowercased and stripped of spaces. Camera API checks are computed on first call
 * and cached.
 */
package com.privodex.lib.others;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.privodex.lib.others.geometry.JBSize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.Locale;


/**
 * Static-only holder: nothing is instantiated, and every screen, GL and CPU value stays at its
 * default (zero, null or an empty size) until register has run.
 */
public class JBDevice {

	private static final String TAG = "JBDevice";

	/**
	 * Size classes ordered from largest to smallest in declaration, but asInt numbers them from
	 * MINI_PHONE (0) up to BIG_TABLET (6), and isPhone and isTablet compare those numbers.
	 */
	public static enum ScreenType {
		BIG_TABLET,
		TABLET,
		MINI_TABLET,
		PHABLET,
		BIG_PHONE,
		PHONE,
		MINI_PHONE;

		/**
		 * Classifies by diagonal alone. For example, 5.5 falls in the 5.05 to 5.6 range and gives
		 * BIG_PHONE, while 7.0 gives MINI_TABLET. A NaN fails every comparison and ends at the
		 * final PHONE.
		 */
		public static ScreenType getType(float screenInch) {
			return (screenInch < 4.05f) ? MINI_PHONE : (screenInch <= 5.05f) ? PHONE : (screenInch > 5.05f && screenInch <= 5.6f) ? BIG_PHONE : (screenInch > 5.6f && screenInch <= 6.95f) ? PHABLET : (screenInch > 6.95f && screenInch <=  8.05f) ? MINI_TABLET : (screenInch > 8.05f && screenInch <=  12.5f) ? TABLET : (screenInch > 12.5f) ? BIG_TABLET : JBDevice.ScreenType.PHONE;
		}

		/**
		 * The shortest side in dp takes precedence: 600 or more picks MINI_TABLET, 720 or more
		 * TABLET, and 1000 or more BIG_TABLET, whatever the inches. Below 600 dp the diagonal
		 * decides, and anything over 5.6 inches caps at PHABLET, so BIG_TABLET and TABLET never
		 * come from inches here.
		 */
		public static ScreenType getType(float shortWidthDp, float screenInch) {
			return (shortWidthDp >= 1000) ? BIG_TABLET : (shortWidthDp >= 720) ? TABLET : (shortWidthDp >= 600) ? MINI_TABLET : (screenInch < 4.05f) ? MINI_PHONE : (screenInch <= 5.05f) ? PHONE : (screenInch <= 5.6f) ? BIG_PHONE : PHABLET;
		}

		/**
		 * Stable numeric code, inverse of fromInt, so a type can be stored as an int and read
		 * back.
		 */
		public int asInt() {
			switch (this) {
				case MINI_PHONE: return 0;
				case PHONE: return 1;
				case BIG_PHONE: return 2;
				case PHABLET: return 3;
				case MINI_TABLET: return 4;
				case TABLET: return 5;
				case BIG_TABLET: return 6;
				default: return 1;
			}
		}

		/**
		 * Codes outside 0 to 6 fall back to PHONE instead of throwing.
		 */
		public static ScreenType fromInt(int typeInt) {
			switch (typeInt) {
				case 0: return MINI_PHONE;
				case 1: return PHONE;
				case 2: return BIG_PHONE;
				case 3: return PHABLET;
				case 4: return MINI_TABLET;
				case 5: return TABLET;
				case 6: return BIG_TABLET;
				default: return PHONE;
			}
		}

		/**
		 * True for MINI_PHONE through PHABLET (codes 0 to 3). isTablet covers exactly the other
		 * codes, so one of the two is always true.
		 */
		public boolean isPhone() {
			return asInt() < MINI_TABLET.asInt();
		}

		public boolean isTablet() {
			return asInt() > PHABLET.asInt();
		}
	}

	/**
	 * Weak so this class does not keep the Application alive. get() can return null, and before
	 * register the reference itself is null.
	 */
	private static WeakReference<Application> sharedApplication;

	/**
	 * Pixel size of the whole panel, including any navigation bar found. After register, width
	 * holds the shorter side and height the longer.
	 */
	private static JBSize<Integer> screenSize = new JBSize<>();
	private static JBSize<Float> screenDipSize = new JBSize<>();

    /**
     * Size from DisplayMetrics, which excludes the navigation bar and keeps the orientation
     * current at register time.
     */
    private static JBSize<Integer> displaySize = new JBSize<>();
    /**
     * Never filled by register; it holds whatever setMaximumCameraCaptureSize last stored.
     */
    private static JBSize<Integer> maximumCameraCaptureSize = new JBSize<>();

	/**
	 * Zero doubles as "not yet queried": register only asks GL for the limit while this is still
	 * zero.
	 */
	private static int glMaximumTextureLength = 0;

	private static float screenInch;
	private static ScreenType screenType;
	private static int screenDensityDpi;
	private static float screenDensity;

    /**
     * Degrees (0, 90, 180 or 270) captured once in register, unlike getScreenRotation, which reads
     * the live Surface constant.
     */
    private static int displayDefaultRotation;
    private static int displayNavigationBarHeight;

	/**
	 * Build values are read when the class loads, lowercased with Locale.US so the result does not
	 * depend on the user's locale, and stripped of spaces for plain string matching.
	 */
	private static String systemIdName = Build.ID.toLowerCase(Locale.US).replace(" ", "");
	private static String systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", "");
	private static String systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", "");
	private static String systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", "");
	private static String systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", "");

	private static String systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", "");
	private static String systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", "");
	private static String systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", "");
	private static String systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", "");
	private static String systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", "");
	private static String systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", "");

	private static int systemVersion = Build.VERSION.SDK_INT;
	private static String systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", "");
	/**
	 * These four stay null until register fills them, and remain null if the matching query fails.
	 */
	private static String systemCPUName;
	private static String systemGPUName;
	private static String systemGPUVersionName;
	private static String systemMemoryName;

	private static float glesVersion;

	private static boolean cameraApi1Supported;
	private static boolean cameraApi2Supported;

	/**
	 * Cache flags: once set, the matching isCameraXApiSupported returns the stored answer without
	 * probing again.
	 */
	private static boolean hasCameraApi1Supported = false;
	private static boolean hasCameraApi2Supported = false;

	/**
	 * Returns the weakly held Application. This throws if register was never called and yields
	 * null if the Application was collected.
	 */
	public static Application getDebugApplicationContext() {
		Log.e(TAG, "WARNING::");
		Log.e(TAG, "THIS FUNCTION EXECUTE ALWAYS DEBUG MODE");
		Log.e(TAG, "getDebugApplicationContext");
		return sharedApplication.get();
	}

	@SuppressLint("NewApi")
	public static void register(Application application) {
		// Must run before any getter that relies on display, GL or CPU data. Calling it again
		// recomputes the screen values but skips the GL texture query.
		JBDevice.sharedApplication = new WeakReference<>(application);


        /**
		 * get display info
		 */

        DisplayMetrics dm = JBDevice.sharedApplication.get().getResources().getDisplayMetrics();

		Resources res = JBDevice.sharedApplication.get().getResources();

        int displayW = res.getDisplayMetrics().widthPixels;
        int displayH = res.getDisplayMetrics().heightPixels;

        // The navigation bar height is derived below as the difference between this size and the
        // panel's real size.
        displaySize.set(displayW, displayH);

        WindowManager windowManager = (WindowManager)JBDevice.sharedApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();


        /**
         * get screen info
         */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Point realSize = new Point();
            display.getRealSize(realSize);

            // Only a height difference counts as a navigation bar. When the heights match, the bar
            // height is 0 and the screen size is taken from the display size.
            if (realSize.y != displayH) {

                displayNavigationBarHeight = realSize.y - displayH;

                screenSize.set(realSize.x, realSize.y);

            } else {

                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }

        } else {

            // Before JELLY_BEAN_MR1 there is no real-size query, so the framework's
            // navigation_bar_height dimension is added. It is used only when the device has
            // neither a permanent menu key nor a back key.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");

            boolean hasMenuKey = ViewConfiguration.get(application).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey && resourceId > 0) {
                displayNavigationBarHeight = res.getDimensionPixelSize(resourceId);

                screenSize.set(displayW, displayH + displayNavigationBarHeight);

            } else {

                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }
        }

        // Integer pixels divided by float dpi give inches per side. For example, 1080x1920 at 400
        // dpi on both axes gives 2.7 and 4.8 inches, and the diagonal is sqrt(7.29 + 23.04), about
        // 5.51.
        float widthInchPow = (float) Math.pow(screenSize.width / dm.xdpi, 2.0);
        float heightInchPow = (float) Math.pow(screenSize.height / dm.ydpi, 2.0);

        screenInch = (float) Math.sqrt(widthInchPow + heightInchPow);

	    // The same 1080 px short side at density 2.625 is about 411 dp, below 600, so the
	    // 5.51-inch diagonal decides and the type is BIG_PHONE.
	    float shortDp = Math.min((float) screenSize.width / dm.density, (float) screenSize.height / dm.density);

        screenType = ScreenType.getType(shortDp, screenInch);

        // Swapped after the type is chosen so that width is always the short side, whatever the
        // orientation at startup.
        if (screenSize.width > screenSize.height) {
            Integer length = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = length;
        }

        screenDensityDpi = dm.densityDpi;
        screenDensity = dm.density;

        // A new instance replaces the field, so a reference taken from getScreenDipSize before
        // register keeps the old, empty size.
        screenDipSize = new JBSize<>(screenSize.width / screenDensity, screenSize.height / screenDensity);

        /**
         * set device rotation information
         */

        int rotation = display.getRotation();

        /**
         * 현재 단말기의 세로축 대비 회전정보이므로 아래같이 설정된다.
         * 1. ROTATION_0 : 단말기가 세로축이 시작점 : 0 도
         * 2. ROTATION_90 : 단말기가 오른쪽으로 눞여서 시작점 : 90 도
         * 3. ROTATION_180 : 단말기가 반대로 회전해서 시작점 : 180 도
         * 4. ROTATION_270 : 단말기가 왼쪽으로 눞여서 시작점 : 270 도
         */
        if (rotation == Surface.ROTATION_90) {
            displayDefaultRotation = 90;
        } else if (rotation == Surface.ROTATION_180) {
            displayDefaultRotation = 180;
        } else if (rotation == Surface.ROTATION_270) {
            displayDefaultRotation = 270;
        } else {
            displayDefaultRotation = 0;
        }

		/**
		 * get gl texture max length information
		 */

		EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		EGLConfig[] configs = new EGLConfig[32];
		// The config must offer at least 4 bits per color channel and be renderable for OpenGL ES
		// 2, the version requested for the context below.
		int[] attributes = { EGL14.EGL_RED_SIZE, 4, EGL14.EGL_GREEN_SIZE, 4, EGL14.EGL_BLUE_SIZE, 4, EGL14.EGL_RENDERABLE_TYPE, 4, EGL14.EGL_NONE };
		int[] value1 = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE };
		int[] value2 = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		int[] attribList = { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE };

		// Any EGL setup failure throws out of register. The CPU, memory and logging steps after it
		// then do not run.
		if (dpy == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("EGL_NO_DISPLAY");
		} else if (!EGL14.eglInitialize(dpy, new int[2], 0, new int[2], 0)) {
			throw new RuntimeException("eglInitialize");
		} else if (!EGL14.eglChooseConfig(dpy, attributes, 0, configs, 0, configs.length, new int[1], 0)) {
			throw new RuntimeException("eglChooseConfig");
		} else if (configs[0] == null) {
			throw new RuntimeException("chooseConfig");
		}

		EGLContext context = EGL14.eglCreateContext(dpy, configs[0], EGL14.EGL_NO_CONTEXT, value2, 0);

		if (context == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("eglCreateContext");
		}

		glesVersion = 2.0f;
		// A 1x1 pbuffer only gives the context a surface to become current on, because
		// glGetIntegerv and glGetString need a current context.
		EGLSurface surface = EGL14.eglCreatePbufferSurface(dpy, configs[0], attribList, 0);

		if (surface == EGL14.EGL_NO_SURFACE) {
			throw new RuntimeException("eglCreatePbufferSurface");
		} else if (glMaximumTextureLength == 0) {
			EGL14.eglMakeCurrent(dpy, surface, surface, context);
			IntBuffer maxSize = IntBuffer.allocate(1);
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize);
			glMaximumTextureLength = maxSize.get(0);
			Log.i("test", "Maximum GL texture size: " + glMaximumTextureLength);
			// fall back to a usable size when the driver reports zero
			if (glMaximumTextureLength == 0) {
				glMaximumTextureLength = 4096;
			}
			systemGPUName = String.valueOf(GLES20.glGetString(GLES20.GL_RENDERER)).toLowerCase(Locale.US).replace(" ", "");
			systemGPUVersionName = String.valueOf(GLES20.glGetString(GLES20.GL_VERSION)).toLowerCase(Locale.US).replace(" ", "");
		}

		// The pbuffer, context and display are released so nothing GL-related outlives register.
		EGL14.eglDestroySurface(dpy, surface);
		EGL14.eglDestroyContext(dpy, context);
		EGL14.eglTerminate(dpy);

		try {

			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			// Only the first line is read. For example, "Processor : AArch64 Processor rev 4"
			// splits at the first colon plus whitespace and is stored as "aarch64processorrev4".
			String line = br.readLine();
			br.close();

			String[] keyAndValue = line.split(":\\s+", 2);

			if (keyAndValue.length >= 2) {
				systemCPUName = keyAndValue[1].toLowerCase(Locale.US).replace(" ", "");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			br.close();

			// The first meminfo line, for example "MemTotal:        3809036 kB", keeps "3809036
			// kB" as written, without lowercasing or removing spaces.
			String[] keyAndValue = line.split(":\\s+", 2);

			if (keyAndValue.length >= 2) {
				systemMemoryName = keyAndValue[1];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		JBDevice.printSystemInformation();
	}

	/* display & screen getter */

	public static JBSize<Integer> getScreenSize() {
		return screenSize;
	}
	public static JBSize<Float> getScreenDipSize() {
		return screenDipSize;
	}
	public static float getScreenInch() {
		return screenInch;
	}
	public static ScreenType getScreenType() {
		return screenType;
	}
	public static int getScreenDensityDpi() {
		return screenDensityDpi;
	}
	public static float getScreenDensity() {
		return screenDensity;
	}
    public static float getScreenDensityRatio(float cof) {
        // Steps by density bucket. For example, with cof 0.25, a density of 2.75 gives 1.25, 3.0
        // or more gives 1.5, and below 2.0 gives 1.
        return screenDensity >= 3.0f ? 1 + cof * 2 : screenDensity >= 2.0f ? 1 + cof : 1;
    }
	public static int getScreenLongLength() {
		return screenSize.getLongLength();
	}
	public static int getScreenStandardLength() {

		float screenDensity = getScreenDensity();
		// Below density 1 the long side is returned in pixels. Otherwise the dp long side is
		// scaled by 1 + half the density above 1; for example, 640 dp at density 3 gives 640 * 2 =
		// 1280. The result is truncated to int.
		return screenDensity < 1.0f ? getScreenLongLength() : (int) ((float) getScreenDipSize().getLongLength() * (1 + ((screenDensity - 1) * 0.5f)));
	}
	public static int getScreenRotation() {

		int rotation = 0;

        // Returns the Surface.ROTATION_* constant (0 to 3), not degrees, and 0 once the
        // Application is gone.
        if (sharedApplication.get() != null) {
			WindowManager windowManager = (WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			rotation = display.getRotation();
		}

		return rotation;
	}

    public static int getDisplayDefaultRotation() {
        return displayDefaultRotation;
    }

    public static JBSize<Integer> getMaximumCameraCaptureSize() {return maximumCameraCaptureSize;}

    /**
     * The only writer of maximumCameraCaptureSize.
     */
    public static void setMaximumCameraCaptureSize(int width, int height) {
        JBDevice.maximumCameraCaptureSize.set(width, height);
    }

    public static int getDisplayNavigationBarHeight() {return displayNavigationBarHeight;}

    public static JBSize<Integer> getDisplaySize() {
        return displaySize;
    }

    public static int getGlMaximumTextureLength() {
		return glMaximumTextureLength;
	}

	public static float getGlesVersion() {
		return glesVersion;
	}

	/* system information printer */

	public static void printSystemInformation() {

		Log.i(TAG, "------------------------");
		Log.i(TAG, "-- SYSTEM INFORMATION --");
		Log.i(TAG, "------------------------");

		/* system device */

		Log.i(TAG, "ID : " + getSystemIdName());
		Log.i(TAG, "DISPLAY : " + getSystemDisplayName());
		Log.i(TAG, "PRODUCT : " + getSystemProductName());

		Log.i(TAG, "DEVICE : " + getSystemDeviceName());
		Log.i(TAG, "BOARD : " + getSystemBoardName());
		Log.i(TAG, "--");

		Log.i(TAG, "MANUFACTURE : " + getSystemManufactureName());
		Log.i(TAG, "BRAND : " + getSystemBrandName());
		Log.i(TAG, "MODEL : " + getSystemModelName());
		Log.i(TAG, "BOOT LOADER : " + getSystemBootLoaderName());

		Log.i(TAG, "--");
		Log.i(TAG, "HARDWARE : " + getSystemHardwareName());
		Log.i(TAG, "SERIAL : " + getSystemSerialName());

		Log.i(TAG, "--");
		Log.i(TAG, "VERSION SDK : " + getSystemVersion());
		Log.i(TAG, "VERSION NAME : " + getSystemVersionName());

		Log.i(TAG, "--");
		Log.i(TAG, "CPU : " + getSystemCPUName());
		Log.i(TAG, "GPU : " + getSystemGPUName());
		Log.i(TAG, "GPU VERSION : " + getSystemGPUVersionName());

		Log.i(TAG, "--");
		Log.i(TAG, "SCREEN SIZE : W " + screenSize.width + " : H " + screenSize.height);
		Log.i(TAG, "SCREEN TYPE : " + screenType);
		Log.i(TAG, "SCREEN INCH : " + screenInch);
		Log.i(TAG, "SCREEN DENSITY DPI : " + screenDensityDpi);
		Log.i(TAG, "SCREEN DENSITY : " + screenDensity);

		Log.i(TAG, "--");

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.i(TAG, "MEMORY : " + systemMemoryName);
		// The byte count is divided as a long before becoming a Double, so the fraction is always
		// .00; for example, 268435456 bytes logs "256.00MB".
		Log.i(TAG, "MEMORY NATIVE HEAP : " + df.format (new Double(android.os.Debug.getNativeHeapSize()/(1024*1024)))+ "MB");
		Log.i(TAG, "MEMORY JVM MAX : " + df.format (new Double(Runtime.getRuntime().maxMemory()/(1024*1024))) + "MB");

		long availableMemory;

		// Pass 0 reports the root directory and pass 1 external storage. An exception in either
		// pass skips only that line.
		for (int i = 0; i < 2; i++) {

			try {
				StatFs stat;

				String printString;

				if (i == 0) {
					stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
					printString = "ROOT STORAGE FREE : ";
				} else {
					stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
					printString = "EXTRA STORAGE FREE : ";
				}

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// The product is block size times block count, using the long getters where
					// they exist; older APIs multiply the int values after widening to long.
					availableMemory =  stat.getBlockSizeLong() * stat.getBlockCountLong();
				} else {
					availableMemory =  (long) stat.getBlockSize() * stat.getBlockCount();
				}

				Log.i(TAG, printString + df.format(new Double(availableMemory / (1024 * 1024))) + "MB");

			} catch (Exception e) {
				continue;
			}
		}

		Log.i(TAG, " ");
	}


	public static String getSystemIdName() {
		return systemIdName;
	}
	public static String getSystemDisplayName() {
		return systemDisplayName;
	}
	public static String getSystemProductName() {
		return systemProductName;
	}

	public static String getSystemDeviceName() {
		return systemDeviceName;
	}
	public static String getSystemBoardName() {
		return systemBoardName;
	}

	public static String getSystemManufactureName() {
		return systemManufactureName;
	}
	public static String getSystemBrandName() {
		return systemBrandName;
	}
	public static String getSystemModelName() {
		return systemModelName;
	}
	public static String getSystemBootLoaderName() {
		return systemBootLoaderName;
	}
	public static String getSystemHardwareName() {
		return systemHardwareName;
	}
	public static String getSystemSerialName() {
		return systemSerialName;
	}
	public static int getSystemVersion() {
		return systemVersion;
	}
	public static String getSystemVersionName() {
		return systemVersionName;
	}
	public static String getSystemCPUName() {
		return systemCPUName;
	}
	public static String getSystemGPUName() {
		return systemGPUName;
	}
	public static String getSystemGPUVersionName() {
		return systemGPUVersionName;
	}
	public static String getSystemMemoryName() {
		return systemMemoryName;
	}

	public static long getNativeHeapSize() {
		return android.os.Debug.getNativeHeapSize();
	}

	public static long getJVMMaxMemorySize() {
		return Runtime.getRuntime().maxMemory();
	}

	public static boolean isOverNativeHeapSizeMB(int mb) {
		// The int product is widened to long before the comparison with the native heap size in
		// bytes.
		long size = 1024 * 1024 * mb;

		return getNativeHeapSize() > size;
	}

	public static boolean isOverJVMMemorySizeMB(int mb) {
		long size = 1024 * 1024 * mb;

		return getJVMMaxMemorySize() > size;
	}

	/**
	 * Before LOLLIPOP the API is assumed present. From LOLLIPOP on, an exception from
	 * Camera.getNumberOfCameras marks it unsupported. The answer is cached by the flag.
	 */
	public static boolean isCamera1ApiSupported() {

		if (!hasCameraApi1Supported) {

			if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {
				cameraApi1Supported = true;
			} else {
				try {
					Camera.getNumberOfCameras();
					cameraApi1Supported = true;
				} catch (Exception e) {
					cameraApi1Supported = false;
				}
			}

		hasCameraApi1Supported = true;
		}

		return cameraApi1Supported;
	}

	/**
	 * Needs register to have been called first, since it reads the camera service through the
	 * stored Application.
	 */
	@SuppressLint("NewApi")
	public static boolean isCamera2ApiSupported() {

		if (!hasCameraApi2Supported) {

			// Camera2 counts as supported only when every camera reports LIMITED, FULL or LEVEL_3;
			// LEGACY or any other level on one camera makes it false.
			if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {
				cameraApi2Supported = false;
			} else {
				// Starts true, so a device whose camera ID list is empty reports Camera2 as
				// supported.
				cameraApi2Supported = true;

				CameraManager manager = (CameraManager) sharedApplication.get().getSystemService(Context.CAMERA_SERVICE);
				try {
					for (String stringId : manager.getCameraIdList()) {
						CameraCharacteristics characteristics = manager.getCameraCharacteristics(stringId);
						int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();
						if (support != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED && support != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && support != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
							cameraApi2Supported = false;
							break;
						}
					}
				} catch (CameraAccessException e) {
					cameraApi2Supported = false;
				}
			}

		hasCameraApi2Supported = true;
		}

		return cameraApi2Supported;
	}

	/**
	 * memory
	 */

	public static void startDebugMemoryThread() {

		// Starts a loop with no exit that reuses one MemoryInfo, logs it, then sleeps with an
		// argument of 1.0f before repeating.
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				Debug.MemoryInfo mi = new Debug.MemoryInfo();

				while (true) {
					JBDevice.printDebugMemory(mi);
					JBThread.sleepCurrentThreadUnException(1.0f);
				}
			}
		}, JBThread.Type.NEW);
	}

	public static void printDebugMemory() {
		printDebugMemory(new Debug.MemoryInfo());
	}

	/**
	 * Fills the given MemoryInfo in place, then logs PSS and dirty page counts. The native heap
	 * figures are divided as doubles and keep fractions, while the Runtime figures are divided as
	 * longs first.
	 */
	public static void printDebugMemory(Debug.MemoryInfo mi) {

		Debug.getMemoryInfo(mi);

		Log.e("JBDevice", "=============== DEBUG MEM ===============");
		Log.e("JBDevice", "DALVIK : " + mi.dalvikPss + " : " + mi.dalvikPrivateDirty + " : " + mi.dalvikSharedDirty);
		Log.e("JBDevice", "NATIVE : " + mi.nativePss + " : " + mi.nativePrivateDirty + " : " + mi.nativeSharedDirty);
		Log.e("JBDevice", "NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());

		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1024*1024));
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.e("JBDevice", "HEAP NATIVE ALLOCATED : " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		Log.e("JBDevice", "MEMORY ALLOCATED : " + df.format (new Double(Runtime.getRuntime().totalMemory()/(1024*1024))) + "MB of " + df.format (new Double(Runtime.getRuntime().maxMemory()/(1024*1024))) + "MB (" + df.format (new Double(Runtime.getRuntime().freeMemory()/(1024*1024))) + "MB free)");
		Log.e("JBDevice", "=========================================");
	}
}

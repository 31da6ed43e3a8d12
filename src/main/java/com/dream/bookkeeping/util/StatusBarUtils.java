/*
 * Colors the status bar of a dialog's or activity's window and picks light or dark icons.
 * applyStatusBar chooses the method per device: Flyme builds get a reflected Meizu flag, and MIUI
 * 6 builds below Android M or below MIUI 7 get MIUI's reflected setExtraFlags. Other devices use
 * system UI flags. ROM versions come from system properties read by reflection, and every
 * reflective failure is printed and leaves that step without effect.
 */
package com.dream.bookkeeping.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

	/**
	 * Sets or clears the Meizu dark-icon bit in the window's meizuFlags and re-applies the
	 * attributes; where these fields are absent the lookup throws and is only printed.
	 */
	private static void setMeizuStatusBarDark(Window window, boolean darkIcon) {
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (darkIcon) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断Miui版本是否大于等于某个值
	 * 
	 * @param versionCode
	 *            版本号
	 * @return 是否大于等于
	 */
	private static boolean isMiuiVersionAtLeast(int versionCode) {
		try {
			String versionName = getSystemProperty("ro.miui.ui.version.name", "");
			if (!TextUtils.isEmpty(versionName) && versionName.length() > 1) {
				// The version name drops its first character, so V12 gives 12; a non-numeric rest
				// throws, is printed and counts as false.
				return Integer.valueOf(versionName.substring(1)) >= versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void setMiuiStatusBarDark(Window window, boolean darkIcon) {
		if (window != null) {
			try {
				// On Android M with MIUI 7 or later, the standard light-status-bar flag is used
				// instead of reflection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isMiuiVersionAtLeast(7)) {
					if (darkIcon) {
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					} else {
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					}
					return;
				}
				Class<? extends Window> clazz = window.getClass();

				// The dark-mode bit lives on a hidden LayoutParams class; setExtraFlags(value,
				// mask) sets it when value equals mask and clears it with 0.
				Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlag = field.getInt(layoutParams);
				Method setExtraFlags = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);

				if (darkIcon) {
					// 状态栏黑色字体
					setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
				} else {
					// 状态栏白色字体
					setExtraFlags.invoke(window, 0, darkModeFlag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String getSystemProperty(String key, String defaultValue) {
		try {
			// SystemProperties is hidden from the SDK, so it is reached by reflection; any failure
			// returns defaultValue.
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			return (String) get.invoke(clz, key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	private static boolean isFlyme() {
		try {
			final String brand = getSystemProperty("ro.build.display.id", "");
			if (brand == null || brand.isEmpty()) {
				return false;
			}
			if (brand.toLowerCase().contains("flyme")) {
				if (brand.toLowerCase().contains("os")) {
					// For a display id such as Flyme 6.1.0 the digit at index 6 is 6, so the
					// result is true; ids containing os read index 9 instead, and a non-digit
					// there throws and gives false.
					int version = Integer.valueOf(brand.substring(9, 10));
					return version >= 4;
				} else {
					int version = Integer.valueOf(brand.substring(6, 7));
					return version >= 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean applyStatusBarMode(Activity activity, Dialog dialog, boolean lightMode, int bgColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor needs Lollipop, so older versions return false with the window
			// untouched.
			return applyStatusBar(activity, dialog, lightMode, bgColor);
		}
		return false;
	}

	public static boolean applyActivityStatusBarMode(Activity activity, boolean lightMode, int bgColor) {
		return applyStatusBarMode(activity, null, lightMode, bgColor);
	}

	private static boolean applyStatusBar(Activity activity, Dialog dialog, boolean lightMode, int bgColor) {
		// Proceeds when either owner is given. lightMode true means light icons, so the ROM
		// helpers receive !lightMode as darkIcon.
		if (!(activity == null && dialog == null)) {
			// 标志位
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

			// dialog优先，否则使用activity的窗口
			Window window = (dialog != null) ? dialog.getWindow() : (activity.getWindow());

			// 允许绘制系统栏背景
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// 设置状态栏颜色 (彩屏)
			window.setStatusBarColor(bgColor);

			// 设置状态栏字体颜色
			if (isFlyme()) {

				/**
				 * 初始化FlymeBar
				 */
				setMeizuStatusBarDark(window, !lightMode);
			} else if (isMiuiVersionAtLeast(6) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isMiuiVersionAtLeast(7))) {

				/**
				 * 初始化MiuiBar
				 */
				setMiuiStatusBarDark(window, !lightMode);
			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 需要将状态栏字体改成暗色
					if (!lightMode) {
						flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
					}
				} else {
					// 5.0 到6.0之间的版本使用将背景设置为透明，以达到状态栏透明效果
					if (bgColor != 0) {
						// With a nonzero bgColor, the chosen color is blended 20% toward
						// transparent black and replaces bgColor; for example, 0xFFFFFFFF becomes
						// 0xCCCCCCCC.
						window.setStatusBarColor(ColorUtils.blendARGB(lightMode ? 0xFF252428 : 0xFFFFFFFF, 0, 0.2f));
					}
				}
			}

			// This runs on every branch, so on the Flyme and MIUI paths the flags never include
			// the light-status-bar bit. They always keep layout fullscreen and stable, so content
			// draws under the bar.
			window.getDecorView().setSystemUiVisibility(flag);
			return true;
		}
		return false;
	}
}

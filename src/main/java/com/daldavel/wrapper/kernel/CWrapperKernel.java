/*
 * Keeps a static list of CWrapper instances and tells each of them every public kernel state, in
 * the order they registered. onCreate creates a CAbstractKernelState for each internal state and
 * then enters NATIVE_START. Transient states make their native call and move on: NATIVE_START and
 * ACTIVITY_RESUME go to RUNNING, ACTIVITY_PAUSE goes to PAUSED, and RUNNING and PAUSED do nothing.
 * ACTIVITY_DESTROY destroys the engine, drops all wrappers and unregisters every state.
 */
package com.daldavel.wrapper.kernel;

import com.daldavel.wrapper.kernel.CWrapperKernelStateManager.CAbstractKernelState;
import com.daldavel.wrapper.kernel.CWrapperKernelStateManager.EInternalKernelState;

import java.util.ArrayList;

/**
 * Tells the registered wrappers of kernel states, and moves the engine through the internal
 * states that the activity's lifecycle passes: start, running, pause, paused, resume, destroy.
 */
public class CWrapperKernel {
	public enum EKernelState {
		GLSURFACEVIEW_SIZE_CHANGED
	}

	private static ArrayList<CWrapper> mWrappers = new ArrayList<CWrapper>();

	static void register(CWrapper wrapper) {
		mWrappers.add(wrapper);
	}

	public static void changeState(EKernelState eKernelState) {
		// Handlers must not construct a CWrapper here: registering adds to this list while it is
		// being iterated, and ArrayList's iterator then throws ConcurrentModificationException.
		for (CWrapper wrapper : mWrappers) {
			wrapper.onKernelStateChanged(eKernelState);
		}
	}

	static void onCreate() {
		new CAbstractKernelState(EInternalKernelState.NATIVE_START) {
			@Override
			public void start() {
				nativeStart();
				CWrapperKernelStateManager.setState(EInternalKernelState.RUNNING);
			}
		};
		new CAbstractKernelState(EInternalKernelState.RUNNING) {
			@Override
			public void start() {
			}
		};
		new CAbstractKernelState(EInternalKernelState.ACTIVITY_PAUSE) {
			@Override
			public void start() {
				nativePause();
				CWrapperKernelStateManager.setState(EInternalKernelState.PAUSED);
			}
		};
		new CAbstractKernelState(EInternalKernelState.PAUSED) {
			@Override
			public void start() {
			}
		};
		new CAbstractKernelState(EInternalKernelState.ACTIVITY_RESUME) {
			@Override
			public void start() {
				nativeResume();
				CWrapperKernelStateManager.setState(EInternalKernelState.RUNNING);
			}
		};
		new CAbstractKernelState(EInternalKernelState.ACTIVITY_DESTROY) {
			@Override
			public void start() {
				nativeDestroy();
				// Wrappers made before destroy get no further states; only wrappers constructed
				// later are told of states again.
				mWrappers.clear();
				CWrapperKernelStateManager.unregisterAll();
			}
		};
		// Per the start() above, entering NATIVE_START calls nativeStart and goes straight on to
		// RUNNING.
		CWrapperKernelStateManager.setState(EInternalKernelState.NATIVE_START);
	}

	static void onResume() {
		// The first resume follows the start, which already left the kernel running.
		if (CWrapperKernelStateManager.getCurrentState() == EInternalKernelState.PAUSED) {
			CWrapperKernelStateManager.setState(EInternalKernelState.ACTIVITY_RESUME);
		}
	}

	static void onPause() {
		// Pause is entered from any state; its start() calls nativePause and settles in PAUSED,
		// which onResume then checks for.
		CWrapperKernelStateManager.setState(EInternalKernelState.ACTIVITY_PAUSE);
	}

	static void onDestroy() {
		CWrapperKernelStateManager.setState(EInternalKernelState.ACTIVITY_DESTROY);
	}

	private static native void nativeStart();
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeDestroy();
}

/*
 * Runs a global kernel state machine: one static map holds a handler per state, and each handler
 * adds itself to that map when it is constructed. setState records the new state and then calls
 * that handler's start, so handlers must exist before their states are entered.
 */
package com.daldavel.wrapper.kernel;

import java.util.HashMap;

public class CWrapperKernelStateManager {
	public enum EInternalKernelState {
		INITIAL,
		NATIVE_START,
		WAIT_UNLOCK_STARTCLET,
		NATIVE_STARTCLET,
		RUNNING,
		
		ACTIVITY_PAUSE,
		TIMER_PAUSED,
		NATIVE_PAUSECLET,
		NATIVE_PAUSE,
		PAUSED,
		ACTIVITY_RESUME,
		NATIVE_RESUME,
		NATIVE_WAIT_UNLOCK_SCREEN,
		NATIVE_RESUMECLET,

		APPLICATION_EXIT,
		TIMER_FINISHED,
		NATIVE_DESTROYCLET,
		NATIVE_DESTROY,
		ACTIVITY_FINISH,
		ACTIVITY_DESTROY
	}

	/**
	 * A later handler built for the same state replaces the earlier one.
	 */
	private static HashMap<EInternalKernelState, CAbstractKernelState> mStateMap = new HashMap<EInternalKernelState, CAbstractKernelState>();
	private static EInternalKernelState mCurrentState = EInternalKernelState.INITIAL;

	public static void unregisterAll() {
		// Leaves the current state unchanged.
		mStateMap.clear();
	}

	public static void setState(EInternalKernelState currentState) {
		mCurrentState = currentState;
		// The state is stored before start runs, so start sees it through getCurrentState; an
		// unregistered state yields null here and start throws NullPointerException.
		mStateMap.get(mCurrentState).start();
	}

	public static EInternalKernelState getCurrentState() {
		return mCurrentState;
	}

	// Each state registers itself in the state map on construction
	public static abstract class CAbstractKernelState {
		protected CAbstractKernelState(EInternalKernelState state) {
			CWrapperKernelStateManager.mStateMap.put(state, this);
		}

		public abstract void start();
	}
}

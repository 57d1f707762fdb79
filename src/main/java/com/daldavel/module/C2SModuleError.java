/*
 * Immutable status of a module call, sent to the engine as JSON. Every failure built in the module
 * code sets a code.
 */
package com.daldavel.module;

/**
 * The default constructor means no error: message and code stay null.
 */
public class C2SModuleError {
	public enum Code {
		InvalidJsonFormat,
		InvalidArg,
		PurchaseFailed,
		RestoreFailed,
		RestoreNotOwnedItem
	}

	public final String message;
	public final Code code;

	public C2SModuleError() {
		this(null, null);
	}

	public C2SModuleError(String message, Code code) {
		this.message = message;
		this.code = code;
	}
}

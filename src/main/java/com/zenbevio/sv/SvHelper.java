/*
 * Provides a static prepare entry point whose body is empty.
 */
package com.zenbevio.sv;

import android.content.Context;

public class SvHelper {
	// Intentionally does nothing
	public static void prepare(Context context) {
	}

}

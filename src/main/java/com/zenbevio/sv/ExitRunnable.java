/*
 * Ends the process with exit status 0 when run.
 */
package com.zenbevio.sv;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
		System.exit(0);
    }
}

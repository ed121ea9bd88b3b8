/*
 * Lets code loosen Android StrictMode checks for a while and then put the earlier policies back.
 * temporarilyAllow saves the current thread and VM policies in a TemporaryAllowance. Its chainable
 * methods loosen the live policy, and close restores the saved ones, so it fits a
 * try-with-resources block.
 */
package com.selrofen.enterprise.util.helpers;

import android.os.StrictMode;

import java.io.Closeable;

public final class StrictModes {

    /**
     * Temporarily change the strict modes policies and automatically reverse this when the object is closed.
     *
     * @return allowance to use this policy.
     */
    public static TemporaryAllowance temporarilyAllow() {
        // The policies are saved before any permit call, so close returns to the state at this
        // point, not to any state in between.
        return new TemporaryAllowance(StrictMode.getThreadPolicy(), StrictMode.getVmPolicy());
    }

    private StrictModes() {
        throw new AssertionError("No instances.");
    }


    public static final class TemporaryAllowance implements Closeable {

        private final StrictMode.ThreadPolicy oldThreadPolicy;
        private final StrictMode.VmPolicy oldVmPolicy;

        TemporaryAllowance(final StrictMode.ThreadPolicy oldThreadPolicy, final StrictMode.VmPolicy oldVmPolicy) {
            this.oldThreadPolicy = oldThreadPolicy;
            this.oldVmPolicy = oldVmPolicy;
        }

        /**
         * Each thread method builds on the current thread policy, so chained calls add up:
         * diskReads().diskWrites() leaves both disk reads and disk writes allowed.
         */
        public TemporaryAllowance diskReads() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                    .permitDiskReads()
                    .build());
            return this;
        }

        public TemporaryAllowance diskWrites() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                    .permitDiskWrites()
                    .build());
            return this;
        }

        public TemporaryAllowance networkOnMainThread() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                    .permitNetwork()
                    .build());
            return this;
        }

        public TemporaryAllowance resourceMismatches() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                    .permitResourceMismatches()
                    .build());
            return this;
        }

        /**
         * This replaces the VM policy with an empty one rather than extending it, so every VM
         * check stays off until close.
         */
        public TemporaryAllowance vmViolations() {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            return this;
        }

        @Override
        public void close() {
            // Thread policies belong to one thread, so close must run on the thread that created
            // the allowance.
            StrictMode.setThreadPolicy(oldThreadPolicy);
            StrictMode.setVmPolicy(oldVmPolicy);
        }

    }
}

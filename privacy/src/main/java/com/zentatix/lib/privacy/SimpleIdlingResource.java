/*
 * Espresso idling resource backed by an atomic flag that starts false and is set through
 * setIdleState.
 */
package com.zentatix.lib.privacy;

import androidx.test.espresso.IdlingResource;

import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleIdlingResource implements IdlingResource {

        @Override
        public String getName() {
            return this.getClass().getName();
        }
        // Holds whether isIdleNow is true or false
        private AtomicBoolean mIsIdleNow = new AtomicBoolean(false);

        @Override
        public boolean isIdleNow() {
            return mIsIdleNow.get();
        }

        /**
         * The callback is not stored, so no idle transition is ever reported through it.
         */
        @Override
        public void registerIdleTransitionCallback(ResourceCallback callback) {
        }

        public synchronized void setIdleState(boolean isIdleNow) {
            // A false argument is ignored, so once idle the resource stays idle for its lifetime.
            if(isIdleNow) {
                mIsIdleNow.set(isIdleNow);
            }
        }
    }

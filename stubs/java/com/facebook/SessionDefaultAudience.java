/*
 * Stand-in for the Facebook SDK's SessionDefaultAudience (see Session).
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}

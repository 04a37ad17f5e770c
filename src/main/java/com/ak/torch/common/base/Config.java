/*
 * Plain static fields with no synchronization; CONTEXT stays null until the host assigns it.
 */
package com.ak.torch.common.base;

import android.content.Context;

/**
 * Host contract: set by the host before the first init call.
 */
public final class Config {
    public static Context CONTEXT;
    public static boolean DEBUG;
    public static boolean ADTEST;
}

/*
 * Lets a module name the tag Logger writes under.
 */
package com.ak.base.log;

/**
 * An SDK module that supplies the log tag.
 */
public interface SdkModule {
    String getSdkTag();
}

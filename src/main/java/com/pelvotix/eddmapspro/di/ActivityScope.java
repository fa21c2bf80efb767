/*
 * Scope annotation tying bindings to one ActivityComponent's lifetime; kept at runtime.
 */
package com.pelvotix.eddmapspro.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}

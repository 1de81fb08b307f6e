/*
 * Runtime-visible field annotation that marks which field holds a tree node's parent id.
 */
package com.midalor.androidversion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface TreeNodePid {

}

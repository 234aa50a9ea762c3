// Stand-in for the maker's property library (com.syntevo.q.core.prop): describes a boolean
// property; alternates is a comma-separated list of older keys.
package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QPropDescB {
	String key();

	boolean def();

	boolean needsRestart();

	String alternates() default "";

	String desc();
}

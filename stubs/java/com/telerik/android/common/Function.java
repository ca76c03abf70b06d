// Stand-in for the Telerik chart library: the converter interface the axes take.
package com.telerik.android.common;

public interface Function<T, R> {
	R apply(T argument);
}

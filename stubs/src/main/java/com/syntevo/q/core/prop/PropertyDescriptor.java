// Stand-in for the maker's property library (com.syntevo.q.core.prop), which no registry serves:
// a property reads its value at each call from the JVM's system properties under its key, then
// under each of its alternates, else it gives its default.
package com.syntevo.q.core.prop;

import java.util.ArrayList;
import java.util.List;

public abstract class PropertyDescriptor<T> {

	protected abstract String getKey();

	protected abstract String getAlternates();

	protected abstract T getDefault();

	protected abstract T parse(String text);

	public T getValue() {
		final List<String> keys = new ArrayList<>(List.of(getKey()));
		for (String alternate : getAlternates().split(",")) {
			if (!alternate.isBlank()) {
				keys.add(alternate.trim());
			}
		}
		for (String key : keys) {
			final String text = System.getProperty(key);
			if (text != null) {
				return parse(text.trim());
			}
		}
		return getDefault();
	}
}

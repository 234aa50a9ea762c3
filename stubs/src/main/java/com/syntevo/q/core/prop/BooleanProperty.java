// Stand-in for the maker's property library (com.syntevo.q.core.prop): a boolean property whose
// key, alternates and default come from the QPropDescB annotation on its class.
package com.syntevo.q.core.prop;

public abstract class BooleanProperty extends PropertyDescriptor<Boolean> {

	private QPropDescB desc() {
		return getClass().getAnnotation(QPropDescB.class);
	}

	@Override
	protected String getKey() {
		return desc().key();
	}

	@Override
	protected String getAlternates() {
		return desc().alternates();
	}

	@Override
	protected Boolean getDefault() {
		return desc().def();
	}

	@Override
	protected Boolean parse(String text) {
		return Boolean.parseBoolean(text);
	}
}

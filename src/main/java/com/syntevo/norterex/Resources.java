/*
 * Lazy-free singleton, created with the class, that hands out one shared default Icon named
 * provider-default.
 */
package com.syntevo.norterex;

import norterex.Icon;

    public final class Resources {
        private static final Resources INSTANCE = new Resources();

        private final Icon defaultIcon = new Icon("provider-default");

        public static Resources getInstance() {
            return INSTANCE;
        }

        public Icon getDefaultIcon() {
            return defaultIcon;
        }
    }

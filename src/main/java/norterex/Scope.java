package norterex;

    /**
     * What owns a path: its id is the remote's name.
     */
    public interface Scope {
        String getId();
    }

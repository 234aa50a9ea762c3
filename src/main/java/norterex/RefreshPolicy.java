package norterex;

    /**
     * The remote index that a hosting provider refreshes with.
     */
    public interface RefreshPolicy extends RemoteIndex {
    }

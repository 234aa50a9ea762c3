package norterex;

    /**
     * The server entry of a hosting provider: the sites configured for it.
     */
    public interface Server extends ProjectSource {
    }

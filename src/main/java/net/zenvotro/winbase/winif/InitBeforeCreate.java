package net.zenvotro.winbase.winif;

/**
 * Init the data before oncreate
 */
public interface InitBeforeCreate {
    /**
     * Called before onCreate; the number and meaning of args depend on each implementer.
     */
    void initBeforeCreate(Object... args);
}

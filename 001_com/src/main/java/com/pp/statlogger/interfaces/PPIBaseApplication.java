package com.pp.statlogger.interfaces;

/**
 * Interface for application classes that provide a {@link PPIStatController}.
 */
public interface PPIBaseApplication {
    /**
     * @return the {@link PPIStatController}
     */
    PPIStatController getStatController();
}

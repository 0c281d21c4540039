package com.renlelio.mkey.sof.operation;

/**
 * An operation of the key that frees what it holds in finalize.
 */
public interface BaseOperation {

    /**
     * An implementation's public finalize also overrides Object.finalize, so the garbage collector
     * may call it too.
     */
    void finalize();
}

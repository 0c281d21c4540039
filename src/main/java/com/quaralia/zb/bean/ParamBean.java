package com.quaralia.zb.bean;

/**
 * Name/value parameter of a module or menu, parsed by Gson from the server's "params" lists and
 * kept in the module database.
 */
public class ParamBean {
    public String name;
    public String value;

    /**
     * Gson sets the public fields itself. This constructor serves params built in code.
     */
    public ParamBean(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

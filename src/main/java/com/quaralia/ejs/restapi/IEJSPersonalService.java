/*
 * Contract for anything that can supply the current personal token string.
 */
package com.quaralia.ejs.restapi;

public interface IEJSPersonalService
{
    public String getPersonalToken();
}

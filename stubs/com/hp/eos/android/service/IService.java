// Stand-in for the host framework's IService (com.hp.eos): a Lua service registered in ESRegistry.
package com.hp.eos.android.service;

public interface IService {
    /** true: one instance is kept and shared; false: each getService makes a new one. */
    boolean singleton();
}

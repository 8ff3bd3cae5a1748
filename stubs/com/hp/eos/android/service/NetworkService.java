// Stand-in for the host framework's network service (com.hp.eos, GlobalSandbox.networkService). The
// project only keeps a reference to it, so it has no members.
package com.hp.eos.android.service;

public class NetworkService {
}
